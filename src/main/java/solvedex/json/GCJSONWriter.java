package solvedex.json;

import org.json.simple.JSONValue;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Writes JSON into a StringBuilder as it goes: objects are opened, filled with named values
 * and closed in turn.
 */
public class GCJSONWriter {
	private final StringBuilder out;
	/** per open container: the closing character and whether it has a value yet */
	private final Deque<char[]> open = new ArrayDeque<>();

	private GCJSONWriter(StringBuilder out) {
		this.out = out;
	}

	public static GCJSONWriter create(StringBuilder out) {
		return new GCJSONWriter(out);
	}

	private void separate() {
		char[] top = open.peek();
		if (top == null) return;
		if (top[1] == 1) out.append(',');
		top[1] = 1;
	}

	private void name(String name) {
		separate();
		out.append('"').append(JSONValue.escape(name)).append("\":");
	}

	public void openObject() {
		separate();
		out.append('{');
		open.push(new char[] { '}', 0 });
	}

	/** Closes the container opened last. */
	public void closeLast() {
		char[] top = open.pop();
		out.append(top[0]);
	}

	/** A null value is written as null. */
	public void write(String name, String value) {
		name(name);
		out.append(value == null ? "null" : '"' + JSONValue.escape(value) + '"');
	}

	public void write(String name, long value) {
		name(name);
		out.append(value);
	}

	/** NaN and infinities, which JSON cannot hold, are written as null. */
	public void write(String name, double value) {
		name(name);
		out.append(Double.isNaN(value) || Double.isInfinite(value) ? "null" : Double.toString(value));
	}

	@Override
	public String toString() {
		return out.toString();
	}
}
