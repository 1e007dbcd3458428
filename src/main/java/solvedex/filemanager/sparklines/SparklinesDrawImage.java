/*
 * Builds a JavaFX canvas holding a sparkline for numeric report data. The report key chooses line
 * or bar drawing and supplies widths, which the dimension options clamp. Each series is drawn in
 * its own colour, then any indicator line is drawn in black. The result holds the canvas and an
 * empty image of the same size, and the image is filled only when snap is called.
 */
package solvedex.filemanager.sparklines;

import solvedex.formats.reports.NumericReportData;

import javafx.scene.Node;
import javafx.scene.SnapshotParameters;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

/**
 * draws sparkline images for numeric report data
 */
public class SparklinesDrawImage
{
	/** holds the drawn canvas and the image it can be snapshotted into */
	public class SparklinesDrawImageResult
	{
		public WritableImage writableImage;
		public final Node canvas;
		public final SnapshotParameters sp;

		public SparklinesDrawImageResult(Node node)
		{
			canvas = node;
			sp = new SnapshotParameters();
		}

		public void snap(boolean setTransparant)
		{
			if (setTransparant) sp.setFill(Color.TRANSPARENT);
			// The snapshot writes the canvas into writableImage. Without the transparent flag, the
			// parameters' default fill is used, and JavaFX requires this call on its application
			// thread.
			canvas.snapshot(sp, writableImage);
		}
	}

	public SparklinesDrawImageResult draw(WKSparklines reportKey, NumericReportData nrd,
			SparklinesDimensionOptions options)
	{
		final double maxY = nrd.max();
		// When max() returns -Double.MAX_VALUE nothing is drawn and null is returned, so callers
		// must handle null.
		if (maxY == -Double.MAX_VALUE) return null;

		int LINE_OR_BAR_WIDTH = 0;
		DrawSeries drawSeries = null;
		if (reportKey.isLineOrBar)
		{
			DrawSeries_LINE drawLine = new DrawSeries_LINE();
			drawLine.addVerticalLineValue = options.indicatorLineValue;
			drawSeries = drawLine;
			options.setForLINE();
			LINE_OR_BAR_WIDTH = reportKey.getLineWidth(nrd);
		} else
		{
			drawSeries = new DrawSeries_BAR();
			options.setForBAR();
			LINE_OR_BAR_WIDTH = reportKey.getColWidth(nrd);
		}

		{
			// The stroke width is clamped to 1..MAX_LINE_OR_BAR_WIDTH, which is 1 to 10 by
			// default.
			if (LINE_OR_BAR_WIDTH < 1)
				LINE_OR_BAR_WIDTH = 1;
			else if (LINE_OR_BAR_WIDTH > options.MAX_LINE_OR_BAR_WIDTH) LINE_OR_BAR_WIDTH = options.MAX_LINE_OR_BAR_WIDTH;
		}

		double GAP_WIDTH = reportKey.getColumnGap(nrd);
		{
			if (GAP_WIDTH < 1)
				GAP_WIDTH = 1;
			else if (GAP_WIDTH > options.MAX_GAP_WIDTH) GAP_WIDTH = options.MAX_GAP_WIDTH;
		}
		int CANVAS_WIDTH = reportKey.getCanvasWidth(nrd);
		{
			// A non-positive canvas width falls back to the maximum rather than to 1.
			if (CANVAS_WIDTH < 1)
				CANVAS_WIDTH = options.MAX_CANVAS_WIDTH;
			else if (CANVAS_WIDTH > options.MAX_CANVAS_WIDTH) CANVAS_WIDTH = options.MAX_CANVAS_WIDTH;
		}

		// The largest value reaches the top padding: with height 50, padding 2 and max 23, scaleY
		// is 2 and 23 maps to y 50-2-46 = 2.
		final double scaleY = (options.CANVAS_HEIGHT - 2 * options.PADDING) / maxY;

		final Canvas cv = new Canvas(CANVAS_WIDTH, options.CANVAS_HEIGHT);
		SparklinesDrawImageResult result = new SparklinesDrawImageResult(cv);

		final GraphicsContext gc = cv.getGraphicsContext2D();
		gc.setLineWidth(LINE_OR_BAR_WIDTH);
		final GraphicsContextLineStroker stroker = new GraphicsContextLineStroker(gc);

		for (int seriesID = 0; seriesID < nrd.numberOfSeries(); seriesID++)
		{
			// Colours follow the series index, and the fifth and later series all share yellow.
			gc.setStroke(options.getColor(seriesID));
			drawSeries.drawReport(nrd, seriesID, LINE_OR_BAR_WIDTH, GAP_WIDTH, scaleY, options, stroker);
		}

		// Resetting stroke and width keeps the indicator line black and 1 wide, whatever the
		// series used.
		gc.setStroke(Color.BLACK);
		gc.setLineWidth(1);
		drawSeries.drawOther(nrd, GAP_WIDTH, options, stroker);

		// The image is only allocated here; snap must be called to fill it.
		result.writableImage = new WritableImage(CANVAS_WIDTH, options.CANVAS_HEIGHT);

		return result;
	}

	public static class SparklinesDimensionOptions
	{
		int CANVAS_WIDTH = -1;
		public int CANVAS_HEIGHT = 50;
		int GAP_SERIES_WIDTH = 2;
		public int PADDING = 2;
		public int MAX_CANVAS_WIDTH = 600;
		public int MAX_GAP_WIDTH = 10;
		public int MAX_LINE_OR_BAR_WIDTH = 10;
		public Number indicatorLineValue;

		public void setForLINE()
		{
		}

		public void setForBAR()
		{
		}

		public Color getColor(int seriesID)
		{
			if (seriesID == 0) return Color.BLUE;
			if (seriesID == 1) return Color.RED;
			if (seriesID == 2) return Color.AQUA;
			if (seriesID == 3) return Color.LIMEGREEN;
			return Color.YELLOW;
		}
	}

	static class GraphicsContextLineStroker implements LineStroker
	{
		private GraphicsContext gc;

		public GraphicsContextLineStroker(GraphicsContext graphicsContext2D)
		{
			this.gc = graphicsContext2D;
		}

		@Override
		public void strokeLine(double X1, double Y1, double X2, double Y2)
		{
			gc.strokeLine(X1, Y1, X2, Y2);
		}
	}

}
