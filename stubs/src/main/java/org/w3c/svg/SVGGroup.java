// Stand-in for the outside org.w3c.svg object model (not Batik): the g element, a group of shapes.
package org.w3c.svg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import org.w3c.dom.Element;

public class SVGGroup extends SVGObject implements Iterable<SVGObject>, Consumer<SVGObject> {
	public final List<SVGObject> items = new ArrayList<>();

	@Override
	public void accept(SVGObject o) {
		items.add(o);
	}

	@Override
	public Iterator<SVGObject> iterator() {
		return items.iterator();
	}

	@Override
	String tag() {
		return "g";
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
