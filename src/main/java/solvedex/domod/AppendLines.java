/*
 * Collects lines in memory from single strings, lists or a UTF-8 text file, and gives them back
 * either as one string joined by the current separator or written to a UTF-8 file one line each.
 */
package solvedex.domod;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects lines of text; null values are skipped.
 */
public class AppendLines {
	private final List<String> lines = new ArrayList<>();
	/**
	 * Each append call that passes a separator replaces this value. Only toString uses it, because
	 * saveTo writes every line with println.
	 */
	private String separator = System.lineSeparator();

	public void append(String value, String lineSeparator) {
		if (lineSeparator != null) separator = lineSeparator;
		if (value != null) lines.add(value);
	}

	public void append(List<String> values, char lineSeparator) {
		separator = Character.toString(lineSeparator);
		for (String s : values) if (s != null) lines.add(s);
	}

	/**
	 * Reads the file as UTF-8. It adds every line, blank ones included, and leaves the separator
	 * as it is.
	 */
	public void append(File f) throws IOException {
		try (BufferedReader r = new BufferedReader(new FileReader(f, StandardCharsets.UTF_8))) {
			for (String s = r.readLine(); s != null; s = r.readLine()) lines.add(s);
		}
	}

	public void saveTo(File f) throws IOException {
		try (PrintWriter out = new PrintWriter(f, StandardCharsets.UTF_8)) {
			for (String s : lines) out.println(s);
		}
	}

	@Override
	public String toString() {
		return String.join(separator, lines);
	}
}
