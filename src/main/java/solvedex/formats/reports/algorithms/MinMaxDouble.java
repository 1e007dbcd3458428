package solvedex.formats.reports.algorithms;

/**
 * A range of doubles; expand widens it to take in a value.
 */
public class MinMaxDouble {
	public double min, max;

	public MinMaxDouble(double min, double max) {
		this.min = min;
		this.max = max;
	}

	public void set(double min, double max) {
		this.min = min;
		this.max = max;
	}

	public void expand(double value) {
		if (value < min)
			min = value;
		if (value > max)
			max = value;
	}

	/** True for a value from min to max, both included. */
	public boolean test(double value) {
		return value >= min && value <= max;
	}

	public double getSpread() {
		return max - min;
	}

	@Override
	public String toString() {
		return min + " - " + max;
	}
}
