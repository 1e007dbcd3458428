package solvedex.traffic.formats.operators;

import java.util.Arrays;
import java.util.function.Consumer;

/**
 * Joins fields into one line with a delimiter between them.
 */
public class DelimitedLineBuilder {

	/** Collects fields; toString gives the joined line. */
	public interface ConsumerWithLength extends Consumer<String> {
		int length();
	}

	/**
	 * Puts the delimiter before every field except the first, so empty fields keep their
	 * place.
	 */
	public static ConsumerWithLength createCountedFrom(char delim) {
		return new Builder(Character.toString(delim), true);
	}

	/**
	 * Puts the delimiter before a field only when the line is not empty yet, so leading empty
	 * fields are dropped.
	 */
	public static ConsumerWithLength createFromLength(String delim) {
		return new Builder(delim, false);
	}

	public static String arrayToString(char delim, String[] values) {
		return values == null ? "" : arrayToString(delim, Arrays.asList(values));
	}

	public static String arrayToString(char delim, Iterable<? extends Object> values) {
		ConsumerWithLength result = createCountedFrom(delim);
		for (Object v : values) result.accept(v != null ? v.toString() : "");
		return result.toString();
	}

	/** Each value in double quotes, inner quotes doubled. */
	public static String asQuotedStrings(char delim, Iterable<? extends Object> values) {
		ConsumerWithLength result = createCountedFrom(delim);
		for (Object v : values) result.accept('"' + (v != null ? v.toString().replace("\"", "\"\"") : "") + '"');
		return result.toString();
	}

	private static class Builder implements ConsumerWithLength {
		private final StringBuilder line = new StringBuilder();
		private final String delim;
		private final boolean counted;
		private int fields;

		Builder(String delim, boolean counted) {
			this.delim = delim;
			this.counted = counted;
		}

		@Override
		public void accept(String value) {
			if (counted ? fields > 0 : line.length() > 0) line.append(delim);
			if (value != null) line.append(value);
			fields++;
		}

		@Override
		public int length() {
			return line.length();
		}

		@Override
		public String toString() {
			return line.toString();
		}
	}
}
