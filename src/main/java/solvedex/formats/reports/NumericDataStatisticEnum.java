/*
 * Five statistics over a row or column of report values, each constant supplying its own
 * arithmetic. The public compute gathers sum, count, minimum and maximum of the non-null entries
 * in one pass, then hands them to the constant's abstract compute. fromLabelOrName finds a
 * constant by its Java name or its display label.
 */
package solvedex.formats.reports;

public enum NumericDataStatisticEnum implements NumericDataStatistics {
	total("Total") {
		@Override
		Number compute(double sum, int n, double min, double max, double grandTotal) {
			return sum;
		}
	},
	average("Average") {
		@Override
		Number compute(double sum, int n, double min, double max, double grandTotal) {
			return sum / n;
		}
	},
	min("Minimum") {
		@Override
		Number compute(double sum, int n, double min, double max, double grandTotal) {
			return min;
		}
	},
	max("Maximum") {
		@Override
		Number compute(double sum, int n, double min, double max, double grandTotal) {
			return max;
		}
	},
	/** share of the grand total in percent */
	pct("%") {
		@Override
		Number compute(double sum, int n, double min, double max, double grandTotal) {
			// A zero grand total gives null instead of dividing by zero; a sum of 25 out of a
			// grand total of 200 gives 12.5.
			return grandTotal == 0 ? null : 100d * sum / grandTotal;
		}
	};

	private final String label;

	NumericDataStatisticEnum(String label) {
		this.label = label;
	}

	@Override
	public String getLabel() {
		return label;
	}

	abstract Number compute(double sum, int n, double min, double max, double grandTotal);

	@Override
	public Number compute(Number[] values, double grandTotal) {
		// Minimum and maximum start at opposite extremes, so the first non-null value replaces
		// both.
		double sum = 0, mn = Double.MAX_VALUE, mx = -Double.MAX_VALUE;
		int n = 0;
		for (Number v : values) {
			if (v == null)
				continue;
			double d = v.doubleValue();
			sum += d;
			mn = Math.min(mn, d);
			mx = Math.max(mx, d);
			n++;
		}
		// With no non-null value the result is null before any constant runs, so average never
		// divides by zero; [2, null, 4] passes sum 6, n 2, min 2 and max 4, and average gives 3.
		return n == 0 ? null : compute(sum, n, mn, mx, grandTotal);
	}

	public static NumericDataStatisticEnum fromLabelOrName(String s) {
		for (NumericDataStatisticEnum e : values())
			if (e.name().equals(s) || e.label.equals(s))
				return e;
		return null;
	}
}
