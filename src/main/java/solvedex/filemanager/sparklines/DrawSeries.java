/*
 * Draws one sparkline style through a LineStroker: drawReport draws one series per call, and
 * drawOther adds marks beyond the series.
 */
package solvedex.filemanager.sparklines;

import solvedex.formats.reports.NumericReportData;

public interface DrawSeries
{
	void drawReport(NumericReportData nrd, int seriesID, int LINE_OR_BAR_WIDTH, double GAP_WIDTH, double scaleY,
			SparklinesDrawImage.SparklinesDimensionOptions options, LineStroker gc);

	void drawOther(NumericReportData nrd, double GAP_WIDTH, SparklinesDrawImage.SparklinesDimensionOptions options, LineStroker gc);
}
