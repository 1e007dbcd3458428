// Stand-in for the outside com.vaultagemedia utility library: null and blank normalising.
package com.vaultagemedia.apputils;

public class Nullifier {

	/** The value, or an empty string for null. */
	public static String notNull(String value) {
		return value == null ? "" : value;
	}

	public static Object notNull(Object value) {
		return value == null ? "" : value;
	}

	/** The trimmed text of the value, or null when it is null or blank. */
	public static String nullify(Object value) {
		if (value == null) return null;
		String s = value.toString().trim();
		return s.isEmpty() ? null : s;
	}
}
