package solvedex.formats.reports;

/**
 * The X axis of a numeric report: a fixed number of intervals, each with a value and label.
 */
public abstract class XAxisData {
	protected final String title;
	protected final DimensionScale scale;

	protected XAxisData(String title, DimensionScale scale) {
		this.title = title;
		this.scale = scale;
	}

	public String getTitle() {
		return title;
	}

	public DimensionScale getScale() {
		return scale;
	}

	public abstract int numberOfIntervals();

	public abstract AxisInterval get(int intervalID);

	/**
	 * The interval holding the value, or null when the value lies outside the axis.
	 */
	public abstract AxisInterval getAtValue(double value);

	public AxisInterval getAtValue(Number value) {
		return value == null ? null : getAtValue(value.doubleValue());
	}

	public AxisInterval getFirst() {
		return get(0);
	}

	public AxisInterval getLast() {
		return get(numberOfIntervals() - 1);
	}
}
