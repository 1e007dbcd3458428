// Stand-in for the outside com.microsoft.powerbi library: a push-dataset table with named, typed columns.
package com.microsoft.powerbi;

import java.util.ArrayList;
import java.util.List;

public class TableDefinition {

	public static class Column {
		public final String name;
		/** Power BI data type: String, Int64, Double, DateTime or Boolean. */
		public final String dataType;

		public Column(String name, String dataType) {
			this.name = name;
			this.dataType = dataType;
		}
	}

	public final String name;
	public final List<Column> columns = new ArrayList<>();

	public TableDefinition(String name) {
		this.name = name;
	}

	public void addStringColumn(String name) {
		columns.add(new Column(name, "String"));
	}

	public void addInt64Column(String name) {
		columns.add(new Column(name, "Int64"));
	}

	/** Values of a DateTime column are set as epoch milliseconds. */
	public void addDateTimeColumn(String name) {
		columns.add(new Column(name, "DateTime"));
	}

	public TableRow createRow() {
		return new TableRow(this);
	}
}
