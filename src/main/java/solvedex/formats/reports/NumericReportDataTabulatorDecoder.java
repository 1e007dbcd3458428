/*
 * Loads a Tabulator JSON table with json-simple and keeps the column fields, column titles and raw
 * row objects in TabulatorFileData. getDataValues reads a row back as strings by looking up each
 * column's field. The field and title lists therefore stay parallel and in column order.
 */
package solvedex.formats.reports;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.File;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a table saved in the Tabulator JSON form: {"columns": [{"title", "field"}...], "data":
 * [{field: value}...]}.
 */
public class NumericReportDataTabulatorDecoder {

	public static class TabulatorFileData {
		public final List<String> titles = new ArrayList<>();
		public final List<String> fields = new ArrayList<>();
		public final List<JSONObject> rows = new ArrayList<>();

		public List<String> getColumnTitles() {
			return titles;
		}

		/** The values of one data row, in column order; empty values for missing fields. */
		public List<String> getDataValues(int rowIndex) {
			List<String> result = new ArrayList<>();
			// An index past the last row gives an empty row, so every value comes back empty
			// instead of throwing.
			JSONObject row = rowIndex < rows.size() ? rows.get(rowIndex) : new JSONObject();
			for (String f : fields) {
				Object v = row.get(f);
				result.add(v == null ? "" : v.toString());
			}
			return result;
		}
	}

	public TabulatorFileData parse(File f) throws Exception {
		Object json;
		try (Reader in = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
			json = new JSONParser().parse(in);
		}
		// A top-level array is taken to hold the table as its first element; otherwise the parsed
		// value must be the table object itself.
		JSONObject table = (JSONObject) (json instanceof JSONArray ? ((JSONArray) json).get(0) : json);
		TabulatorFileData result = new TabulatorFileData();
		JSONArray columns = (JSONArray) table.get("columns");
		if (columns != null)
			for (Object c : columns) {
				JSONObject col = (JSONObject) c;
				Object field = col.get("field");
				Object title = col.get("title");
				// A missing field becomes empty and a missing title falls back to the field, so
				// both lists keep the same length.
				result.fields.add(field == null ? "" : field.toString());
				result.titles.add(title == null ? result.fields.get(result.fields.size() - 1) : title.toString());
			}
		JSONArray data = (JSONArray) table.get("data");
		// Missing columns or data leave the lists empty.
		if (data != null)
			for (Object r : data)
				result.rows.add((JSONObject) r);
		return result;
	}
}
