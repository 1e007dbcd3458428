/*
 * Derives the next station ID from a current one, and validates station IDs entered by a user.
 */
package solvedex.domod;

import java.util.function.Function;

public class SimpleAlphaNumericStationID implements Function<String, String> {


	@Override
	public String apply(String current) {
		if (current == null || (current.length() == 0)) {

			return null;
		}

		// Only the last character advances, by one code unit, with no carry into the prefix: "ST1"
		// gives "ST2" and "AB" gives "AC"; null or empty input gives null.
		String prefix = current.substring(0, current.length() - 1);
		char last = current.charAt(current.length() - 1);
		last++;
		return prefix + last;
	}
	
	public static class InvalidStationIDException extends Exception {
		private static final long serialVersionUID = 1L;

		private InvalidStationIDException(String msg) {
			super(msg);
		}
	}
	
	/**
	 * Returns the trimmed value and rejects null, blank text, a leading hyphen and any listed
	 * character anywhere; an inner space therefore fails, because the trim removes only outer
	 * spaces.
	 */
	public static String assertValidStationID(String value)
			throws InvalidStationIDException {
		if (value == null) {
			throw new InvalidStationIDException("You must specify a valid station ID");
		}
		value = value.trim();
		if (value.length() == 0) {
			throw new InvalidStationIDException("You must specify a valid station ID");
		}
		if (value.charAt(0) == '-') {
			throw new InvalidStationIDException("Station ID must not start with a hyphen");
		}
		char[] invalidX = { ' ', '!', '@', '#', '$', '&', '*', '(', ')', '=',
				'+', '_' };

		for (char c : invalidX) {
			if (value.indexOf(c) > -1) {
				throw new InvalidStationIDException("Station ID must be alpha-numeric. Do not include " + c);
			}
		}

		return value;
	}

}
