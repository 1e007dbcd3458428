package solvedex.tupiai.opencv.flows;

import solvedex.traffic.formats.XYPoint;
import solvedex.tupiai.opencv.DetectedObject;

import java.util.function.Predicate;

/**
 * Adds each object's box area to the pixel cell under its centre, for an average object size per
 * screen position.
 */
public class PerspectiveComputer implements Predicate<DetectedObject> {
	public final ScreenCell[][] pixels;

	public PerspectiveComputer(int xPixels, int yPixels) {
		pixels = new ScreenCell[xPixels][yPixels];
		for (int c = 0; c < xPixels; c++) {
			for (int r = 0; r < yPixels; r++) {
				pixels[c][r] = new ScreenCell(c, r);
			}
		}
	}

	@Override
	public boolean test(DetectedObject t) {
		// adds the bounding box area to the pixel at the center of the bounding box
		XYPoint p = t.getCenterOfBoundingRect();
		// A centre outside the grid throws ArrayIndexOutOfBoundsException rather than being
		// skipped.
		pixels[p.getXAsInt()][p.getYAsInt()].add(t.getBoundingRect().area());

		// Never filters anything out; every object passes on.
		return true;
	}
}
