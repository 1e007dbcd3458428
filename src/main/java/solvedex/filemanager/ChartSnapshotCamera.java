/*
 * Turns an XYChart into an image with a text banner above it. apply snapshots the chart and draws
 * it below a strip BANNER_HEIGHT high on a canvas. It writes the optional left and right texts
 * into that strip, then snapshots the canvas. The public texts and BANNER_HEIGHT must be set
 * before apply is called.
 */
package solvedex.filemanager;

import java.util.function.Function;

import javafx.scene.SnapshotParameters;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.chart.XYChart;
import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;

/** Function that implements snapshotting a chart */
public class ChartSnapshotCamera implements Function<XYChart,Image> {
		private Object layout;
		public String addTextLeft;
		public String addTextRight;
		public ChartSnapshotCamera(Object layout) { this.layout = layout; }
		public ChartSnapshotCamera() {}
		public int BANNER_HEIGHT = 50;
		private boolean hasText() { return (addTextLeft != null || addTextRight != null); }
		@Override
		public Image apply(XYChart chart) {
			if ( chart == null ) return null;
			// The canvas is as wide as the chart and tall enough for the banner, the chart and 10
			// more pixels.
			Canvas canvas = new Canvas(chart.getWidth(), BANNER_HEIGHT+chart.getHeight()+10);
			GraphicsContext gc = canvas.getGraphicsContext2D();
			try {
				SnapshotParameters snp = null;
				WritableImage wi = null;
				// With null parameters and a null target image, JavaFX uses default snapshot
				// settings and allocates a new image.
				WritableImage result = chart.snapshot(snp, wi);
				gc.drawImage(result, 0, BANNER_HEIGHT);
				if ( addTextLeft != null ) {
					gc.setFill(Color.BLACK);
					gc.setTextAlign(TextAlignment.LEFT);
					// Both texts sit on a baseline 15 pixels down, inset 10 pixels from their
					// edge.
					gc.fillText(addTextLeft, 10, 15);
				}
				if ( addTextRight != null ) {
					gc.setFill(Color.BLACK);
					gc.setTextAlign(TextAlignment.RIGHT);
					gc.fillText(addTextRight, chart.getWidth()-10, 15);
				}
				return canvas.snapshot(null,null);
			}
			catch(OutOfMemoryError e) {
				System.gc();
				System.err.println(e);
				return null;
			}
		}
	}
