package solvedex.formats.reports;

/**
 * One interval of an X axis: its position on the axis, its value and its label.
 */
public class AxisInterval {
	public final int intervalID;
	protected final Number value;
	protected final String label;

	public AxisInterval(int intervalID, Number value, String label) {
		this.intervalID = intervalID;
		this.value = value;
		this.label = label;
	}

	public Number getValue() {
		return value;
	}

	public String getLabel() {
		return label != null ? label : toString();
	}

	@Override
	public String toString() {
		if (label != null)
			return label;
		double d = value.doubleValue();
		return d == Math.rint(d) ? Long.toString((long) d) : Double.toString(d);
	}
}
