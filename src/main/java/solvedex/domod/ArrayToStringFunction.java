package solvedex.domod;

import java.util.Arrays;
import java.util.Collection;
import java.util.function.Function;

/**
 * Joins values with a delimiter; null values give empty fields. The last result is kept and
 * returned by toString.
 */
public class ArrayToStringFunction implements Function<Object[], String> {
	private final char delim;
	private String last;

	public ArrayToStringFunction(char delim) {
		this.delim = delim;
	}

	@Override
	public String apply(Object[] values) {
		last = toString(Arrays.asList(values), delim);
		return last;
	}

	@Override
	public String toString() {
		return last;
	}

	public static String toString(Collection<?> values, char delim) {
		StringBuilder result = new StringBuilder();
		boolean first = true;
		for (Object o : values) {
			if (!first) result.append(delim);
			first = false;
			if (o != null) result.append(o);
		}
		return result.toString();
	}

	public static String toString2(Collection<?> values, char delim) {
		return toString(values, delim);
	}
}
