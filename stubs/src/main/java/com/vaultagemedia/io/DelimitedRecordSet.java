// Stand-in for the outside com.vaultagemedia utility library: rows of a delimited text file (CSV-style quoting).
package com.vaultagemedia.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class DelimitedRecordSet {

	private String token = ",";
	private boolean columnHeadings;
	private String[] headings = new String[0];
	private final List<String[]> rows = new ArrayList<>();
	private int current = -1;

	public void setToken(String token) {
		this.token = token;
	}

	/** True when the first line holds the column names. */
	public void setColumnheadings(boolean value) {
		this.columnHeadings = value;
	}

	public void load(File f) throws IOException {
		rows.clear();
		current = -1;
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			if (line.isEmpty()) continue;
			rows.add(split(line));
		}
		if (columnHeadings && !rows.isEmpty()) headings = rows.remove(0);
	}

	public String[] getColHeadingNames() {
		return headings;
	}

	/** The number of columns: the headings, or else the first row. */
	public int numFields() {
		return columnHeadings ? headings.length : rows.isEmpty() ? 0 : rows.get(0).length;
	}

	/** Moves to the next row; returns its index, or -1 past the last. */
	public int next() {
		if (current < rows.size()) current++;
		return current < rows.size() ? current : -1;
	}

	/** The cell of the current row, null when empty; a column past the row's end throws. */
	public String getString(int column) {
		String s = rows.get(current)[column];
		return s.isEmpty() ? null : s;
	}

	public void close() {
		rows.clear();
	}

	private String[] split(String line) {
		List<String> fields = new ArrayList<>();
		StringBuilder sb = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '"') {
				if (quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') sb.append(line.charAt(++i));
				else quoted = !quoted;
			} else if (!quoted && line.startsWith(token, i)) {
				fields.add(sb.toString().trim());
				sb.setLength(0);
				i += token.length() - 1;
			} else {
				sb.append(c);
			}
		}
		fields.add(sb.toString().trim());
		return fields.toArray(new String[0]);
	}
}
