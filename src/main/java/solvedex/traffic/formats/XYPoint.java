package solvedex.traffic.formats;

/**
 * A point, or a size, on a plane such as a video frame (in pixels).
 */
public class XYPoint {
	public double x;
	public double y;

	public XYPoint() {
	}

	public XYPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public int getXAsInt() {
		return (int) x;
	}

	public int getYAsInt() {
		return (int) y;
	}

	public void copyFrom(XYPoint src) {
		x = src.x;
		y = src.y;
	}

	public void add(XYPoint other) {
		x += other.x;
		y += other.y;
	}

	/** @return the vector from this point to the other */
	public XYPoint getDistanceTo(XYPoint other) {
		return new XYPoint(other.x - x, other.y - y);
	}

	/** @return the length of the vector from the origin to this point */
	public double getHypotenuse() {
		return Math.sqrt(x * x + y * y);
	}

	/** @return x times y, the area when this point holds a width and height */
	public double getArea() {
		return x * y;
	}

	@Override
	public String toString() {
		return x + "," + y;
	}
}
