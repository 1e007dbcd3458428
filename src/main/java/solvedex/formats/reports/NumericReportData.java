/*
 * Holds one report as a list of series, each indexed by the interval positions of one shared X
 * axis, with titles for the report and its y axis. Every constructor ends in the first, which
 * creates one series per ID and gives series i the index i. So the int series IDs taken by
 * getValue, setValue and getPoint are list positions, while getSeriesByKey searches by string key.
 * getPoint gathers one interval across all series, max scans every stored value, and getTitle
 * falls back to a title derived from the key.
 */
package solvedex.formats.reports;

import solvedex.formats.reports.numeric.NumericReportHelper;
import solvedex.formats.reports.numeric.WKAxisFieldEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * A numeric report: series of y values over one X axis, built for one station.
 */
public class NumericReportData {
	private final String key;
	public final String stationID;
	public final XAxisData X;
	public final DimensionScale seriesScale;
	public String title;
	public final YAxis Y = new YAxis();
	private final List<NumericDataSeries> series = new ArrayList<>();

	public NumericReportData(String key, String stationID, XAxisData X, DimensionScale seriesScale, String[] seriesIDs, String[] seriesTitles) {
		this.key = key;
		this.stationID = stationID;
		this.X = X;
		this.seriesScale = seriesScale;
		// Titles may be null as a whole, giving every series a null title; when titles are given,
		// the array must be at least as long as seriesIDs.
		for (int i = 0; i < seriesIDs.length; i++)
			series.add(new NumericDataSeries(i, seriesIDs[i], seriesTitles != null ? seriesTitles[i] : null, X));
	}

	public NumericReportData(String key, String stationID, XAxisData X, WKAxisFieldEnum yField, NumericReportHelper.SeriesData seriesData) {
		// Takes the value scale and the y title from the well-known field, and the series IDs and
		// titles from the helper's series data.
		this(key, stationID, X, yField.scale, seriesData.getSeriesIDs(), seriesData.getSeriesTitles());
		this.Y.title = yField.getTitle();
	}

	public NumericReportData(String key, String stationID, XAxisData X, String seriesID, String seriesTitle) {
		// A single series on a ratio scale, whose title also becomes the y title.
		this(key, stationID, X, DimensionScale.Ratio, new String[] { seriesID }, new String[] { seriesTitle });
		this.Y.title = seriesTitle;
	}

	public String getKey() {
		return key;
	}

	public int numberOfSeries() {
		return series.size();
	}

	/**
	 * The argument is a list position, not a key.
	 */
	public NumericDataSeries getSeries(int seriesID) {
		return series.get(seriesID);
	}

	public NumericDataSeries getSeriesByKey(String seriesKey) {
		for (NumericDataSeries s : series)
			if (s.getKey().equals(seriesKey))
				return s;
		return null;
	}

	/**
	 * Returns false and changes nothing when no series has the key.
	 */
	public boolean setSeriesTitle(String seriesKey, String title) {
		NumericDataSeries s = getSeriesByKey(seriesKey);
		if (s == null)
			return false;
		s.setTitle(title);
		return true;
	}

	public Number getValue(int seriesID, int xIntervalID) {
		return series.get(seriesID).getValue(xIntervalID);
	}

	public void setValue(int seriesID, int xIntervalID, double value) {
		series.get(seriesID).setValue(xIntervalID, value);
	}

	public void addValue(int seriesID, int xIntervalID, double value) {
		series.get(seriesID).addValue(xIntervalID, value);
	}

	public void incValue(int seriesID, int xIntervalID) {
		// Counting one occurrence means adding 1 to the value stored at that interval.
		addValue(seriesID, xIntervalID, 1);
	}

	public NumericReportPoint getPoint(int xIntervalID) {
		// One entry per series in list order, null where that series has no value at the interval.
		Number[] values = new Number[series.size()];
		for (int i = 0; i < values.length; i++)
			values[i] = series.get(i).getValue(xIntervalID);
		return new NumericReportPoint(X.get(xIntervalID), values);
	}

	/**
	 * What the y values are; the minimum is null unless the report fixes one.
	 */
	public static class YAxis {
		public String title;
		public Number minimum;

		public String getTitle() {
			return title;
		}

		public Number getMinimum() {
			return minimum;
		}
	}

	/** Largest value of all series, -Double.MAX_VALUE when none is set. */
	public double max() {
		// Starts at the lowest finite double, so a report with no set value returns it unchanged;
		// computeMaxXAxisValue tests for exactly this value.
		double result = -Double.MAX_VALUE;
		for (NumericDataSeries s : series)
			for (Number n : s.yValues)
				if (n != null)
					result = Math.max(result, n.doubleValue());
		return result;
	}

	/** The title, else the title of the report name. */
	public String getTitle() {
		// The fallback parses the key as a report name, so a key of the form y_x yields the y
		// title joined to the x title by "by".
		return title != null ? title : new NumericReportID(key).getTitle();
	}

	/**
	 * The values of all series at one X interval.
	 */
	public static class NumericReportPoint {
		public final AxisInterval x;
		public final Number[] seriesValue;

		public NumericReportPoint(AxisInterval x, Number[] seriesValue) {
			this.x = x;
			this.seriesValue = seriesValue;
		}
	}
}
