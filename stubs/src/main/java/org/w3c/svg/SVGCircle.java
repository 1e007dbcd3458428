// Stand-in for the outside org.w3c.svg object model (not Batik): the circle element.
package org.w3c.svg;

import org.w3c.dom.Element;

public class SVGCircle extends SVGObject {
	public final SVGPoint c = new SVGPoint();
	public double r;

	@Override
	String tag() {
		return "circle";
	}

	@Override
	void write(Element e) {
		SVGPrinter.set(e, "cx", c.getX());
		SVGPrinter.set(e, "cy", c.getY());
		SVGPrinter.set(e, "r", r);
	}

	@Override
	void read(Element e) {
		c.set(SVGParser.num(e, "cx"), SVGParser.num(e, "cy"));
		r = SVGParser.num(e, "r");
	}
}
