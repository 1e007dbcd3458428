/*
 * Converts between pixel coordinates and row-major integer IDs, computed as y times screen width
 * plus x, and measures the distance from a point to a pixel looked up by ID. Example with width
 * 640: (10, 2) maps to 1290 and back.
 */
package solvedex.tupiai.trackmatching;

import solvedex.traffic.formats.XYPoint;

public class LinearIDConverter {

	private final XYPoint screenDimensions;

	public LinearIDConverter(XYPoint screenDimensions) {
		this.screenDimensions = screenDimensions;
	}

	/**
	 * Provide LinearID for this point
	 */
	public int getPixelLinearID(XYPoint point) {
		return getPixelLinearID(point.getXAsInt(), point.getYAsInt());
	}

	/**
	 * Provide LinearID for this pixel
	 */
	public int getPixelLinearID(int x, int y) {
		int LinearID = y * screenDimensions.getXAsInt() + x;
		return LinearID;
	}

	public XYPoint getPoint(int LinearID) {
		// The division runs on ints before widening, so Y is a whole row number.
		double Y = LinearID / screenDimensions.getXAsInt();
		double X = LinearID % screenDimensions.getXAsInt();
		XYPoint result = new XYPoint();
		result.x = X;
		result.y = Y;
		return result;
	}

	public double getLinearDistance(int closestLinearID[][], XYPoint xy) {
		int x = xy.getXAsInt();
		int y = xy.getYAsInt();
		// The table is indexed by x then y and gives the ID of the pixel whose distance is
		// measured.
		int LinearID = closestLinearID[x][y];
		XYPoint nearestPoint = getPoint(LinearID);
		double X = xy.x - nearestPoint.x;
		double Y = xy.y - nearestPoint.y;
		return Math.sqrt(X * X + Y * Y);
	}

}
