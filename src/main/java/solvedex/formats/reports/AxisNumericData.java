package solvedex.formats.reports;

/**
 * Axis of equal-width numeric intervals: interval i starts at start + i * increment.
 */
public class AxisNumericData extends XAxisData {
	public final double start;
	public final int numberOfIntervals;
	public final double increment;
	private CountValueFormat labeling;

	public AxisNumericData(String title, double start, int numberOfIntervals, double increment, DimensionScale scale) {
		super(title, scale);
		this.start = start;
		this.numberOfIntervals = numberOfIntervals;
		this.increment = increment;
	}

	public void setLabeling(CountValueFormat value) {
		this.labeling = value;
	}

	public CountValueFormat getLabeling() {
		return labeling;
	}

	@Override
	public int numberOfIntervals() {
		return numberOfIntervals;
	}

	public double getValue(int intervalID) {
		return start + intervalID * increment;
	}

	@Override
	public AxisInterval get(int intervalID) {
		double v = getValue(intervalID);
		return new AxisInterval(intervalID, v, labeling != null ? labeling.getLabel(intervalID, v) : null);
	}

	/**
	 * Values past the last interval give an interval beyond the axis, so callers can tell overflow
	 * from underflow; values below the start give null.
	 */
	@Override
	public AxisInterval getAtValue(double value) {
		if (increment <= 0)
			return value == start && numberOfIntervals > 0 ? get(0) : null;
		int id = (int) Math.floor((value - start) / increment);
		return id < 0 ? null : get(id);
	}
}
