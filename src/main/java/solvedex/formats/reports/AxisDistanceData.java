/*
 * Axis whose interval values default to start, start+1, ... and can be replaced one by one along
 * with labels. getAtValue finds the interval holding a value by binary search.
 */
package solvedex.formats.reports;

import java.util.Arrays;

/**
 * Axis whose intervals carry values and labels set one by one, in ascending value order.
 */
public class AxisDistanceData extends XAxisData {
	private final double[] values;
	private final String[] labels;

	public AxisDistanceData(double start, int numberOfIntervals, String title, DimensionScale scale) {
		super(title, scale);
		values = new double[numberOfIntervals];
		labels = new String[numberOfIntervals];
		for (int i = 0; i < numberOfIntervals; i++)
			values[i] = start + i;
	}

	public void setValue(int intervalID, double value) {
		values[intervalID] = value;
	}

	public void setLabel(int intervalID, String label) {
		labels[intervalID] = label;
	}

	@Override
	public int numberOfIntervals() {
		return values.length;
	}

	@Override
	public AxisInterval get(int intervalID) {
		return new AxisInterval(intervalID, values[intervalID], labels[intervalID]);
	}

	@Override
	public AxisInterval getAtValue(double value) {
		if (values.length == 0 || value < values[0])
			return null;
		int i = Arrays.binarySearch(values, value);
		// A miss returns -(insertion point)-1, so -i-2 is the last interval below. For values
		// {0,10,20}, 15 gives -3 and interval 1, and anything above 20 gives interval 2; values
		// must stay ascending.
		return get(i >= 0 ? i : -i - 2);
	}
}
