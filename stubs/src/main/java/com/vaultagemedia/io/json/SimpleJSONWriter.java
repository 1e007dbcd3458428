// Stand-in for the outside com.vaultagemedia utility library: writes maps, lists and values as JSON text.
package com.vaultagemedia.io.json;

import org.json.simple.JSONValue;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class SimpleJSONWriter {

	private final PrintWriter out;

	public SimpleJSONWriter(Writer w) {
		this.out = w instanceof PrintWriter ? (PrintWriter) w : new PrintWriter(w);
	}

	@SuppressWarnings("rawtypes")
	public void writeObject(Map data) {
		StringBuilder sb = new StringBuilder();
		append(sb, data);
		out.print(sb);
		out.flush();
	}

	public void close() {
		out.close();
	}

	@SuppressWarnings("rawtypes")
	public static String writeDataObject(Map data) {
		StringBuilder sb = new StringBuilder();
		append(sb, data);
		return sb.toString();
	}

	@SuppressWarnings("rawtypes")
	public static void saveToFile(Map data, File file) throws IOException {
		try (PrintWriter pw = new PrintWriter(file, StandardCharsets.UTF_8)) {
			pw.print(writeDataObject(data));
		}
	}

	@SuppressWarnings("rawtypes")
	static void append(StringBuilder sb, Object v) {
		if (v == null) {
			sb.append("null");
		} else if (v instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Object o : ((Map) v).entrySet()) {
				Map.Entry e = (Map.Entry) o;
				if (!first) sb.append(',');
				first = false;
				sb.append('"').append(JSONValue.escape(String.valueOf(e.getKey()))).append("\":");
				append(sb, e.getValue());
			}
			sb.append('}');
		} else if (v instanceof Iterable || v.getClass().isArray()) {
			sb.append('[');
			if (v instanceof Iterable) {
				for (Object o : (Iterable) v) {
					if (sb.charAt(sb.length() - 1) != '[') sb.append(',');
					append(sb, o);
				}
			} else {
				for (int i = 0; i < Array.getLength(v); i++) {
					if (i > 0) sb.append(',');
					append(sb, Array.get(v, i));
				}
			}
			sb.append(']');
		} else if (v instanceof JSONObjectFacade) {
			append(sb, ((JSONObjectFacade) v).map);
		} else if (v instanceof Boolean || (v instanceof Number && Double.isFinite(((Number) v).doubleValue()))) {
			sb.append(v);
		} else {
			sb.append('"').append(JSONValue.escape(v.toString())).append('"');
		}
	}
}
