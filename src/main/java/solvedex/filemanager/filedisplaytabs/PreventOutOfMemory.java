package solvedex.filemanager.filedisplaytabs;

import solvedex.formats.reports.NumericReportData;

/**
 * limits the number of points put in a chart for very large reports.
 * The chart is truncated to the maximum number of points given by the caller.
 *
 */
public class PreventOutOfMemory {
	/**
	 * Integer.MAX_VALUE here means no truncation.
	 */
	private final int MAX_INTERVALS;
	private int totalPoints;
	private int intervals;
	public final double truncatedAmount; 

	public PreventOutOfMemory(NumericReportData source_data, int MAX_CHART_POINTS) {
		// For example 4 series of 10000 intervals give 40000 points.
		totalPoints = source_data.numberOfSeries() * source_data.X.numberOfIntervals();
		if (totalPoints > MAX_CHART_POINTS) {
			// With a 10000 limit and 4 series this keeps 2500 intervals, and truncatedAmount is 1
			// - 2500/10000 = 0.75. Zero series makes totalPoints 0, so this branch is never
			// reached then.
			MAX_INTERVALS = MAX_CHART_POINTS / source_data.numberOfSeries();
			truncatedAmount = 1.0 - ((double) MAX_INTERVALS / (double) (source_data.X.numberOfIntervals()));
		} else {
			MAX_INTERVALS = Integer.MAX_VALUE;
			truncatedAmount = 0.0;
		}
		intervals = source_data.X.numberOfIntervals() < MAX_INTERVALS ? source_data.X.numberOfIntervals() : MAX_INTERVALS;
	}
	
	public boolean triggered() {
		return MAX_INTERVALS != Integer.MAX_VALUE;
	}
	
	public int getXIntervals() {
		return intervals;
	}
}
