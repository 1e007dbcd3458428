package solvedex.traffic.formats;

import java.util.ArrayList;

public class XYPointList extends ArrayList<XYPoint> {
	private static final long serialVersionUID = 1L;

	/** @return the first point, or null when empty */
	public XYPoint getFirst() {
		return isEmpty() ? null : get(0);
	}

	/** @return the last point, or null when empty */
	public XYPoint getLast() {
		return isEmpty() ? null : get(size() - 1);
	}

	/** Makes the points that add(x, y) appends; subclasses make their own point type. */
	protected XYPoint create(double X, double Y) {
		return new XYPoint(X, Y);
	}

	public XYPoint add(double x, double y) {
		XYPoint result = create(x, y);
		add(result);
		return result;
	}
}
