// Stand-in for the outside org.w3c.svg object model (not Batik): the polyline element.
package org.w3c.svg;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class SVGPolyline extends SVGObject {
	public final List<SVGPoint> points = new ArrayList<>();

	public void addPoint(double x, double y) {
		points.add(new SVGPoint(x, y));
	}

	@Override
	String tag() {
		return "polyline";
	}

	@Override
	void write(Element e) {
		StringBuilder sb = new StringBuilder();
		for (SVGPoint p : points) sb.append(sb.length() > 0 ? " " : "").append(p);
		e.setAttribute("points", sb.toString());
	}

	@Override
	void read(Element e) {
		String s = SVGParser.attr(e, "points");
		if (s == null) return;
		String[] n = s.trim().split("[\\s,]+");
		for (int i = 0; i + 1 < n.length; i += 2) addPoint(Double.parseDouble(n[i]), Double.parseDouble(n[i + 1]));
	}
}
