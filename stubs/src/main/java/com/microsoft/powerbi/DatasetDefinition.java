// Stand-in for the outside com.microsoft.powerbi library: a push dataset, a name and its tables.
package com.microsoft.powerbi;

import java.util.ArrayList;
import java.util.List;

public class DatasetDefinition {
	public final String name;
	public final List<TableDefinition> tables = new ArrayList<>();

	public DatasetDefinition(String name) {
		this.name = name;
	}
}
