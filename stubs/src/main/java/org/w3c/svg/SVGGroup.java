// Stand-in for the outside org.w3c.svg object model (not Batik): the g element, a group of shapes.
package org.w3c.svg;

import java.util.Iterator;
import java.util.function.Consumer;

public class SVGGroup extends SVGContainer implements Iterable<SVGObject>, Consumer<SVGObject> {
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
}
