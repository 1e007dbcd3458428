// Stand-in for the outside org.w3c.svg object model (not Batik): the polygon element, a closed polyline.
package org.w3c.svg;

public class SVGPolygon extends SVGPolyline {
	@Override
	String tag() {
		return "polygon";
	}
}
