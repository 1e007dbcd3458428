package solvedex.traffic.formats;

/**
 * A rectangle from its top left corner, with a width and height.
 */
public class XYArea {
	public double x;
	public double y;
	public double width;
	public double height;

	public XYArea() {
	}

	public XYArea(double x, double y, double width, double height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/** @return the area, width times height */
	public double getSize() {
		return width * height;
	}

	/** @return the centre */
	public XYPoint mid() {
		return new XYPoint(x + width / 2, y + height / 2);
	}

	@Override
	public String toString() {
		return x + "," + y + " " + width + "x" + height;
	}
}
