// Stand-in for the outside org.w3c.svg object model (not Batik): the rect element.
package org.w3c.svg;

import org.w3c.dom.Element;

public class SVGRectangle extends SVGObject {
	public final SVGPoint XY = new SVGPoint();
	public double width, height;

	@Override
	String tag() {
		return "rect";
	}

	@Override
	void write(Element e) {
		SVGPrinter.set(e, "x", XY.getX());
		SVGPrinter.set(e, "y", XY.getY());
		SVGPrinter.set(e, "width", width);
		SVGPrinter.set(e, "height", height);
	}

	@Override
	void read(Element e) {
		XY.set(SVGParser.num(e, "x"), SVGParser.num(e, "y"));
		width = SVGParser.num(e, "width");
		height = SVGParser.num(e, "height");
	}
}
