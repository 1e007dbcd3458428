// Stand-in for the outside org.w3c.svg object model (not Batik): the marker element, drawn at line ends.
package org.w3c.svg;

import org.w3c.dom.Element;

public class SVGMarker extends SVGContainer {
	public final SVGViewBox viewBox = new SVGViewBox();
	public final SVGPoint refXY = new SVGPoint();
	public double markerWidth = 3, markerHeight = 3;
	public String orient;

	@Override
	String tag() {
		return "marker";
	}

	@Override
	void write(Element e) {
		if (viewBox.isSet()) e.setAttribute("viewBox", viewBox.toString());
		SVGPrinter.set(e, "refX", refXY.getX());
		SVGPrinter.set(e, "refY", refXY.getY());
		SVGPrinter.set(e, "markerWidth", markerWidth);
		SVGPrinter.set(e, "markerHeight", markerHeight);
		if (orient != null) e.setAttribute("orient", orient);
		super.write(e);
	}

	@Override
	void read(Element e) {
		viewBox.read(SVGParser.attr(e, "viewBox"));
		refXY.set(SVGParser.num(e, "refX"), SVGParser.num(e, "refY"));
		if (e.hasAttribute("markerWidth")) markerWidth = SVGParser.num(e, "markerWidth");
		if (e.hasAttribute("markerHeight")) markerHeight = SVGParser.num(e, "markerHeight");
		orient = SVGParser.attr(e, "orient");
		super.read(e);
	}
}
