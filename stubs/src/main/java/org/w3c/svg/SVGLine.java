// Stand-in for the outside org.w3c.svg object model (not Batik): the line element.
package org.w3c.svg;

import org.w3c.dom.Element;

public class SVGLine extends SVGObject {
	public final SVGPoint p1 = new SVGPoint();
	public final SVGPoint p2 = new SVGPoint();

	@Override
	String tag() {
		return "line";
	}

	@Override
	void write(Element e) {
		SVGPrinter.set(e, "x1", p1.getX());
		SVGPrinter.set(e, "y1", p1.getY());
		SVGPrinter.set(e, "x2", p2.getX());
		SVGPrinter.set(e, "y2", p2.getY());
	}

	@Override
	void read(Element e) {
		p1.set(SVGParser.num(e, "x1"), SVGParser.num(e, "y1"));
		p2.set(SVGParser.num(e, "x2"), SVGParser.num(e, "y2"));
	}
}
