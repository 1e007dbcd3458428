// Stand-in for the outside org.w3c.svg object model (not Batik): an svg document, its size, view box, metadata and body.
package org.w3c.svg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

public class SVG implements Iterable<SVGObject>, Consumer<SVGObject> {
	/** Size in pixels; 0 leaves the attribute out. */
	public int width, height;
	public final SVGViewBox viewBox = new SVGViewBox();
	public final SVGMetadata metadata = new SVGMetadata();
	public final List<SVGObject> body = new ArrayList<>();

	@Override
	public void accept(SVGObject o) {
		body.add(o);
	}

	@Override
	public Iterator<SVGObject> iterator() {
		return body.iterator();
	}
}
