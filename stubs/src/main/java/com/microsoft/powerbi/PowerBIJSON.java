// Stand-in for the outside com.microsoft.powerbi library: the JSON bodies of the Power BI REST API for push datasets.
package com.microsoft.powerbi;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

@SuppressWarnings("unchecked")
public class PowerBIJSON {

	/** Writes {"rows":[...]}, the body of a post-rows request, one row at a time. */
	public static class RowPrinter implements AutoCloseable {
		private final PrintWriter out;
		private boolean first = true;

		RowPrinter(File f) throws IOException {
			out = new PrintWriter(f, StandardCharsets.UTF_8);
			out.print("{\"rows\":[");
		}

		public void printRow(TableRow row) {
			out.println(first ? "" : ",");
			first = false;
			out.print(JSONValue.toJSONString(toJSON(row)));
		}

		@Override
		public void close() {
			out.println("]}");
			out.close();
		}
	}

	public static RowPrinter createPostRows(File f) throws IOException {
		return new RowPrinter(f);
	}

	/** The body of a create-dataset request: {"name":..,"defaultMode":"Push","tables":[{"name":..,"columns":[..]}]}. */
	public String toString(DatasetDefinition ds) {
		JSONObject result = new JSONObject();
		result.put("name", ds.name);
		result.put("defaultMode", "Push");
		JSONArray tables = new JSONArray();
		for (TableDefinition t : ds.tables) {
			JSONObject tj = new JSONObject();
			tj.put("name", t.name);
			JSONArray cols = new JSONArray();
			for (TableDefinition.Column c : t.columns) {
				JSONObject cj = new JSONObject();
				cj.put("name", c.name);
				cj.put("dataType", c.dataType);
				cols.add(cj);
			}
			tj.put("columns", cols);
			tables.add(tj);
		}
		result.put("tables", tables);
		return result.toJSONString();
	}

	/** A row as column name to value, with DateTime values as ISO-8601 text. */
	static Map<String, Object> toJSON(TableRow row) {
		Map<String, Object> result = new LinkedHashMap<>();
		for (int i = 0; i < row.values.length; i++) {
			TableDefinition.Column c = row.table.columns.get(i);
			Object v = row.values[i];
			if (v instanceof Number && c.dataType.equals("DateTime")) v = Instant.ofEpochMilli(((Number) v).longValue()).toString();
			else if (v != null && !(v instanceof Number) && !(v instanceof Boolean)) v = v.toString();
			result.put(c.name, v);
		}
		return result;
	}
}
