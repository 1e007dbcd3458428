package solvedex.domod;

import java.util.Comparator;

/**
 * Parses string as long for sorting
 * Assumes string is numeric
 * @throws NumberFormatException if a string is not numeric
 *
 */
public class SortStringsAsLong implements Comparator<String> {

	/**
	 * Neither string may be null or non-numeric, or parsing throws.
	 */
	public int compare(String first, String second) {
		long x = Long.parseLong(first);
		long y = Long.parseLong(second);
		return Long.compare(x, y);
	}

}
