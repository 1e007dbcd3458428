package solvedex.formats.reports.algorithms;

/**
 * Smallest and largest of the values added; both are 0 until a value is added.
 */
public class MinMax {
	public double min, max;
	private boolean isEmpty = true;

	public void add(double value) {
		if (isEmpty || value < min)
			min = value;
		if (isEmpty || value > max)
			max = value;
		isEmpty = false;
	}

	public boolean isEmpty() {
		return isEmpty;
	}

	public double min() {
		return min;
	}

	public double max() {
		return max;
	}
}
