// Stand-in for the outside com.microsoft.powerbi library: one row of a table, its cells set by column position.
package com.microsoft.powerbi;

public class TableRow {
	public final TableDefinition table;
	public final Object[] values;

	TableRow(TableDefinition table) {
		this.table = table;
		this.values = new Object[table.columns.size()];
	}

	public void set(int column, Object value) {
		values[column] = value;
	}
}
