/*
 * Pairs each comparison with its display symbol and a test of a value against one bound, or two
 * for between; every constant but between ignores the second bound.
 */
package solvedex.traffic.classification;

/**
 * Comparison of a vehicle value with the rule's first value, or with both values for between
 * (inclusive).
 */
public enum VCRuleOperation {
	equals("=") {
		public boolean test(double v, double a, double b) { return v == a; }
	},
	notequals("!=") {
		public boolean test(double v, double a, double b) { return v != a; }
	},
	lessthan("<") {
		public boolean test(double v, double a, double b) { return v < a; }
	},
	lessorequal("<=") {
		public boolean test(double v, double a, double b) { return v <= a; }
	},
	greaterthan(">") {
		public boolean test(double v, double a, double b) { return v > a; }
	},
	greaterorequal(">=") {
		public boolean test(double v, double a, double b) { return v >= a; }
	},
	/**
	 * Both ends count: with bounds 2 and 5, the values 2 and 5 pass and 5.5 fails.
	 */
	between("in") {
		public boolean test(double v, double a, double b) { return v >= a && v <= b; }
	};

	private final String symbol;

	VCRuleOperation(String symbol) {
		this.symbol = symbol;
	}

	public String getSymbol() {
		return symbol;
	}

	public abstract boolean test(double value, double value1, double value2);
}
