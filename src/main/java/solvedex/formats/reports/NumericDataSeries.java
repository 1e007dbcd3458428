package solvedex.formats.reports;

/**
 * One series of a numeric report: a y value, or null, for each interval of the X axis.
 */
public class NumericDataSeries {
	public final XAxisData X;
	public final Number[] yValues;
	/** position of this series in its report, used as its seriesID */
	public final int orderInData;
	public final SeriesUsage usage = new SeriesUsage();
	private final String key;
	private String title;

	public static class SeriesUsage {
		public boolean useInChart = true;
		public boolean useInTable = true;
	}

	public NumericDataSeries(int orderInData, String key, String title, XAxisData X) {
		this.orderInData = orderInData;
		this.key = key;
		this.title = title;
		this.X = X;
		this.yValues = new Number[X.numberOfIntervals()];
	}

	public String getKey() {
		return key;
	}

	public String getTitle() {
		return title != null ? title : key;
	}

	public void setTitle(String value) {
		this.title = value;
	}

	public int getSeriesID() {
		return orderInData;
	}

	public Number getValue(int xIntervalID) {
		return yValues[xIntervalID];
	}

	/** Intervals beyond the axis are dropped. */
	public void setValue(int xIntervalID, Number value) {
		if (xIntervalID >= 0 && xIntervalID < yValues.length)
			yValues[xIntervalID] = value;
	}

	public void addValue(int xIntervalID, double value) {
		if (xIntervalID < 0 || xIntervalID >= yValues.length)
			return;
		Number v = yValues[xIntervalID];
		yValues[xIntervalID] = v == null ? value : v.doubleValue() + value;
	}

	public double sum() {
		double result = 0;
		for (Number n : yValues)
			if (n != null)
				result += n.doubleValue();
		return result;
	}
}
