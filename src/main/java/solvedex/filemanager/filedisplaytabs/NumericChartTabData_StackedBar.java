/*
 * Stacked bar version of the bar tab: it inherits the bar chart setup unchanged and overrides only
 * the chart factory, so each category's series are drawn stacked in one bar instead of side by
 * side.
 */
package solvedex.filemanager.filedisplaytabs;

import solvedex.formats.reports.NumericReportData;
import solvedex.gcfreader.reports.AxisCommonScale;
import solvedex.gcfreader.reports.ChartMarkers;
import solvedex.gcfreader.reports.GCFReaderApplicationReports;
import solvedex.traffic.formats.RawTrafficDataFilename;

import javafx.scene.chart.Axis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.StackedBarChart;
import javafx.scene.chart.XYChart;

/**
 * java FX stacked bar chart
 *
 */
public class NumericChartTabData_StackedBar extends NumericChartTabData_Bar {
	protected NumericChartTabData_StackedBar(NumericReportData d, AxisCommonScale commonScale, ChartMarkers lineMarkers, RawTrafficDataFilename rawFileName, GCFReaderApplicationReports downloadFile) {
		super(d, commonScale, lineMarkers, rawFileName, downloadFile);
	}

	/**
	 * create the chart. 
	 * @param x 
	 * @param y 
	 * @return
	 */
	@Override
	protected XYChart createChart(Axis x, NumberAxis y) {
		// y is cast to a raw Axis so the NumberAxis can be passed to the StackedBarChart
		// constructor.
		XYChart result = new StackedBarChart(x, (Axis) y);
		return result;
	}
}
