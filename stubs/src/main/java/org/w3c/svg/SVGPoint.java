// Stand-in for the outside org.w3c.svg object model (not Batik): a point of an SVG shape.
package org.w3c.svg;

import com.vaultagemedia.apputils.PointXY;

public class SVGPoint implements PointXY {
	private double x, y;

	public SVGPoint() {
	}

	public SVGPoint(double x, double y) {
		set(x, y);
	}

	@Override
	public double getX() {
		return x;
	}

	@Override
	public double getY() {
		return y;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}

	public void set(double x, double y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public String toString() {
		return SVGPrinter.num(x) + "," + SVGPrinter.num(y);
	}
}
