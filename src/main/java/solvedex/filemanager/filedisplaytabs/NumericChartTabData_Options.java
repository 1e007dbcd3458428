package solvedex.filemanager.filedisplaytabs;

/**
 * Display settings shared by the numeric chart tabs.
 */
public class NumericChartTabData_Options {

	// show shapes at the end of data series
	public boolean displaySymbols = false;
	
	// animate chart data
	public boolean animated = false;
	
	// maximum number of points to put in a chart
	public int maxPoints;
	
	// display yaxis in linear scale if possible, and user requested
	public boolean isYAxisLinearOrLog = true;
}
