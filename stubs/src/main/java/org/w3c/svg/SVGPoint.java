// Stand-in for the outside org.w3c.svg object model (not Batik): a point of an SVG shape.
package org.w3c.svg;

import com.vaultagemedia.apputils.PointXYMath;

public class SVGPoint extends PointXYMath.SimplePointXY {
	public SVGPoint() {
		super(0, 0);
	}

	public SVGPoint(double x, double y) {
		super(x, y);
	}

	@Override
	public String toString() {
		return SVGPrinter.num(x) + "," + SVGPrinter.num(y);
	}
}
