// Stand-in for the outside org.w3c.svg object model (not Batik): a viewBox, the user space shown by an svg or marker.
package org.w3c.svg;

public class SVGViewBox {
	public final SVGPoint min = new SVGPoint();
	public double width, height;

	/** An area with no width or no height shows nothing, so it is left out. */
	public boolean isSet() {
		return width > 0 && height > 0;
	}

	void read(String s) {
		if (s == null || s.isBlank()) return;
		String[] n = s.trim().split("[\\s,]+");
		min.set(Double.parseDouble(n[0]), Double.parseDouble(n[1]));
		width = Double.parseDouble(n[2]);
		height = Double.parseDouble(n[3]);
	}

	@Override
	public String toString() {
		return SVGPrinter.num(min.getX()) + " " + SVGPrinter.num(min.getY()) + " " + SVGPrinter.num(width) + " "
				+ SVGPrinter.num(height);
	}
}
