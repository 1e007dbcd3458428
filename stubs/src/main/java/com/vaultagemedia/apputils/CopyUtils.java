// Stand-in for the outside com.vaultagemedia utility library: file, stream, text-line and properties copying.
package com.vaultagemedia.apputils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Predicate;

/** Text is UTF-8 unless said otherwise. */
public class CopyUtils {

	/** Receives the lines of a file, numbered from 0; returning false stops the reading. */
	public interface OnReadLine {
		boolean receive(int lineNumber, String line);
	}

	public static long copy(InputStream in, OutputStream out) throws IOException {
		return in.transferTo(out);
	}

	public static long copy(File from, File to) throws IOException {
		try (InputStream in = new FileInputStream(from)) {
			return copy(in, to);
		}
	}

	public static long copy(InputStream in, File to) throws IOException {
		try (OutputStream out = new FileOutputStream(to)) {
			return copy(in, out);
		}
	}

	public static long copy(File from, OutputStream out) throws IOException {
		try (InputStream in = new FileInputStream(from)) {
			return copy(in, out);
		}
	}

	public static byte[] loadBytes(InputStream in) throws IOException {
		return in.readAllBytes();
	}

	public static byte[] loadBytes(File f) throws IOException {
		return Files.readAllBytes(f.toPath());
	}

	public static String copyToUTF8String(InputStream in) throws IOException {
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	public static String copyToString(File f) throws IOException {
		return copyToString(f, null);
	}

	/** charSet null means UTF-8. */
	public static String copyToString(File f, String charSet) throws IOException {
		return new String(loadBytes(f), charSet == null ? StandardCharsets.UTF_8 : Charset.forName(charSet));
	}

	/** Reads a text file written with the Windows-1252 code page. */
	public static String copyToStringWin(File f) throws IOException {
		return copyToString(f, "windows-1252");
	}

	public static void copyAsText(File f, PrintWriter out) throws IOException {
		out.print(copyToString(f));
	}

	public static void copyAsText(File f, StringBuilder out) throws IOException {
		out.append(copyToString(f));
	}

	public static void copyStringToFile(String s, File f) throws IOException {
		Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
	}

	/** Returns the number of lines read. */
	public static int parseStrings(File f, OnReadLine receiver) throws IOException {
		try (BufferedReader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
			int n = 0;
			for (String line = r.readLine(); line != null; ) {
				boolean more = receiver.receive(n++, line);
				line = more ? r.readLine() : null;
			}
			return n;
		}
	}

	public static int parseStrings(File f, Predicate<String> receiver) throws IOException {
		return parseStrings(f, (n, line) -> receiver.test(line));
	}

	public static List<String> loadStrings(InputStream in) throws IOException {
		return loadStrings(in, true);
	}

	/** keepBlankLines false leaves out lines that are empty or all white space. */
	public static List<String> loadStrings(InputStream in, boolean keepBlankLines) throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		List<String> result = new ArrayList<>();
		for (String line = r.readLine(); line != null; line = r.readLine())
			if (keepBlankLines || !line.isBlank()) result.add(line);
		return result;
	}

	public static List<String> loadStrings(File f) throws IOException {
		return loadStrings(f, true);
	}

	public static List<String> loadStrings(Path p) throws IOException {
		return loadStrings(p.toFile());
	}

	public static List<String> loadStrings(File f, boolean keepBlankLines) throws IOException {
		try (InputStream in = new FileInputStream(f)) {
			return loadStrings(in, keepBlankLines);
		}
	}

	/** At most maxLines lines from the start of the file. */
	public static List<String> loadStrings(File f, int maxLines) throws IOException {
		List<String> result = new ArrayList<>();
		parseStrings(f, (n, line) -> result.add(line) && result.size() < maxLines);
		return result;
	}

	public static void storeStrings(Iterable<String> lines, File f) throws IOException {
		try (PrintWriter out = new PrintWriter(f, StandardCharsets.UTF_8)) {
			for (String line : lines) out.println(line);
		}
	}

	/** A missing file gives empty properties. */
	public static Properties loadProperties(File f) throws IOException {
		Properties p = new Properties();
		if (f.exists())
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
			}
		return p;
	}

	public static void storeProperties(Properties p, File f, String comment) throws IOException {
		try (OutputStream out = new FileOutputStream(f)) {
			p.store(out, comment);
		}
	}
}
