/*
 * Wraps json-simple. The read methods parse UTF-8 text from a stream or file and cast the top
 * value to a Map or List, and the store methods write a value as JSON text.
 */
package solvedex;

import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes JSON (UTF-8) with json-simple. Objects come back as maps and arrays as lists.
 */
public class JSONUtils {

	private static Object parse(Reader r) throws Exception {
		// A new JSONParser per call, so no parser state is shared between calls.
		return new JSONParser().parse(r);
	}

	public static Map streamToJSONObj(InputStream in) throws Exception {
		// The stream is not closed here; the caller owns it. A top value that is not an object
		// fails the cast with a ClassCastException.
		return (Map) parse(new InputStreamReader(in, StandardCharsets.UTF_8));
	}

	public static List streamToJSONArr(InputStream in) throws Exception {
		return (List) parse(new InputStreamReader(in, StandardCharsets.UTF_8));
	}

	public static Map fileToJSONObj(File f) throws Exception {
		// The try closes the file reader even when parsing fails.
		try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
			return (Map) parse(r);
		}
	}

	public static List fileToJSONArr(File f) throws Exception {
		try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
			return (List) parse(r);
		}
	}

	/** Writes the value; the writer is left open. */
	public static void store(Object value, PrintWriter out) throws Exception {
		JSONValue.writeJSONString(value, out);
		// Flushing makes the text reach its target even though the writer stays open.
		out.flush();
	}

	public static void store(Object value, File f) throws Exception {
		// Files.newBufferedWriter creates the file or truncates an existing one; closing it
		// flushes the text.
		try (Writer w = Files.newBufferedWriter(f.toPath(), StandardCharsets.UTF_8)) {
			JSONValue.writeJSONString(value, w);
		}
	}
}
