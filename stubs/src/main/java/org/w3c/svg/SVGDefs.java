// Stand-in for the outside org.w3c.svg object model (not Batik): the defs element, holding definitions such as markers.
package org.w3c.svg;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class SVGDefs extends SVGObject {
	public final List<SVGObject> items = new ArrayList<>();

	@Override
	String tag() {
		return "defs";
	}

	@Override
	void write(Element e) {
		SVGPrinter.writeItems(e, items);
	}

	@Override
	void read(Element e) {
		SVGParser.readItems(e, items);
	}
}
