/*
 * Draws line sparklines by joining consecutive non-null points of a series, and can add one
 * vertical indicator line at a given x-axis value.
 */
package solvedex.filemanager.sparklines;

import solvedex.formats.reports.AxisInterval;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.XAxisData;

public class DrawSeries_LINE implements DrawSeries
{
	public Number addVerticalLineValue;

	@Override
	public void drawReport(NumericReportData nrd, int seriesID, int LINE_OR_BAR_WIDTH, double GAP_WIDTH, double scaleY,
			SparklinesDrawImage.SparklinesDimensionOptions options, LineStroker gc)
	{
		// X1 stays null until the first non-null point, which only sets the start. Each later
		// point draws a segment from the previous one, so a missing value is bridged rather than
		// breaking the line.
		Double X1 = null, X2 = null;
		double Y1 = 0;
		for (int x = 0; x < nrd.X.numberOfIntervals(); x++)
		{
			NumericReportData.NumericReportPoint pt = nrd.getPoint(x);
			if (pt.seriesValue[seriesID] == null) continue;// INCOMPLETE DATA
			double Y = pt.seriesValue[seriesID].doubleValue() * scaleY;
			if (X1 == null)
			{
				X1 = getX(x, nrd.X, GAP_WIDTH);
				Y1 = options.CANVAS_HEIGHT - options.PADDING - Y;
			} else
			{
				X2 = getX(x, nrd.X, GAP_WIDTH);
				double Y2 = options.CANVAS_HEIGHT - options.PADDING - Y;
				gc.strokeLine(X1, Y1, X2, Y2);
				X1 = X2;// endpoint 1 = endpoint2
				Y1 = Y2;
			}
		}
	}

	private Double getX(int x, XAxisData axis, double GAP_WIDTH)
	{
		// Points sit at interval index times GAP_WIDTH with no left padding, so index 5 with gap 3
		// gives x 15.
		return x * GAP_WIDTH;
	}

	private Double getXFromValue(double xValue, XAxisData axis, double GAP_WIDTH)
	{
		AxisInterval ai = axis.getAtValue(xValue);
		// If no interval matches the value, no indicator is drawn.
		if (ai == null) return null;
		return ai.intervalID * GAP_WIDTH;
	}

	@Override
	public void drawOther(NumericReportData nrd, double GAP_WIDTH, SparklinesDrawImage.SparklinesDimensionOptions options, LineStroker gc)
	{
		if (addVerticalLineValue == null) return;
		Double X1 = getXFromValue(addVerticalLineValue.doubleValue(), nrd.X, GAP_WIDTH);
		if (X1 == null) return;
		Integer Y1 = options.CANVAS_HEIGHT;
		Integer Y2 = 0;
		// The indicator spans the full canvas height at the matching interval's x.
		gc.strokeLine(X1, Y1, X1, Y2);
	}
}
