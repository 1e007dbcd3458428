// Stand-in for the outside org.w3c.svg object model (not Batik): the path element.
package org.w3c.svg;

import org.w3c.dom.Element;

public class SVGPath extends SVGObject {
	public String d;

	@Override
	String tag() {
		return "path";
	}

	@Override
	void write(Element e) {
		if (d != null) e.setAttribute("d", d);
	}

	@Override
	void read(Element e) {
		d = SVGParser.attr(e, "d");
	}
}
