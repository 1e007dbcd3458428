/*
 * Draws bar sparklines as vertical lines rising from the bottom padding, with the bars of every
 * series for one interval placed side by side.
 */
package solvedex.filemanager.sparklines;

import solvedex.formats.reports.NumericReportData;

public class DrawSeries_BAR implements DrawSeries
{

	@Override
	public void drawReport(NumericReportData nrd, int seriesID, int LINE_OR_BAR_WIDTH, double GAP_WIDTH, double scaleY,
			SparklinesDrawImage.SparklinesDimensionOptions options, LineStroker gc)
	{
		final int totalSeries = nrd.numberOfSeries();
		// Each series is offset by its index: with PADDING 2, width 4 and gap 1, series 0 starts
		// at 2 and series 1 at 7.
		double X = options.PADDING + seriesID * (LINE_OR_BAR_WIDTH + GAP_WIDTH);
		for (int x = 0; x < nrd.X.numberOfIntervals(); x++)
		{
			NumericReportData.NumericReportPoint pt = nrd.getPoint(x);
			if (pt.seriesValue[seriesID] != null)
			{
				double Y = pt.seriesValue[seriesID].doubleValue() * scaleY;
				gc.strokeLine(X, options.CANVAS_HEIGHT - options.PADDING,// startpoint
						X, options.CANVAS_HEIGHT - options.PADDING - Y); // endpoint
			}
			// X advances even past missing values so that bars stay in their interval. With 2
			// series, width 4 and gap 1, the step is 2*5+4 = 14.
			X += totalSeries * (LINE_OR_BAR_WIDTH + GAP_WIDTH) + LINE_OR_BAR_WIDTH;
		}
	}

	@Override
	public void drawOther(NumericReportData nrd, double GAP_WIDTH, SparklinesDrawImage.SparklinesDimensionOptions options, LineStroker gc)
	{
	}

}
