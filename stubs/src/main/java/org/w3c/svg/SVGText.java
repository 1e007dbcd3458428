// Stand-in for the outside org.w3c.svg object model (not Batik): the text element.
package org.w3c.svg;

import org.w3c.dom.Element;

public class SVGText extends SVGObject {
	public final SVGPoint XY = new SVGPoint();
	public String label;

	@Override
	String tag() {
		return "text";
	}

	@Override
	void write(Element e) {
		SVGPrinter.set(e, "x", XY.getX());
		SVGPrinter.set(e, "y", XY.getY());
		if (label != null) e.appendChild(e.getOwnerDocument().createTextNode(label));
	}

	@Override
	void read(Element e) {
		XY.set(SVGParser.num(e, "x"), SVGParser.num(e, "y"));
		StringBuilder sb = new StringBuilder();
		for (org.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (!"title".equals(SVGParser.name(n))) sb.append(n.getTextContent());
		label = sb.toString().trim();
	}
}
