package solvedex.domod;

/**
 * Pads numbers with leading zeros: twodigits.apply(7) gives "07". Longer numbers are not cut.
 */
public enum PadZeroOperator {
	twodigits(2), threedigits(3), fourdigits(4);

	private final int digits;

	PadZeroOperator(int d) {
		digits = d;
	}

	public String apply(long value) {
		String s = Long.toString(Math.abs(value));
		StringBuilder result = new StringBuilder(value < 0 ? "-" : "");
		for (int i = s.length(); i < digits; i++) result.append('0');
		return result.append(s).toString();
	}
}
