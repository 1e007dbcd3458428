// Stand-in for the outside org.w3c.svg object model (not Batik): an element holding child elements.
package org.w3c.svg;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

abstract class SVGContainer extends SVGObject {
	public final List<SVGObject> items = new ArrayList<>();

	@Override
	void write(Element e) {
		SVGPrinter.writeItems(e, items);
	}

	@Override
	void read(Element e) {
		SVGParser.readItems(e, items);
	}
}
