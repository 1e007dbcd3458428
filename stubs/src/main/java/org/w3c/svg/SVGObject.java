// Stand-in for the outside org.w3c.svg object model (not Batik): an SVG element with its presentation attributes.
package org.w3c.svg;

import org.w3c.dom.Element;

public abstract class SVGObject {
	public String ID, title, className, style, transform, stroke, fill, onclick, marker_end;
	public Double stroke_width, fill_opacity;

	/** The element name, such as "rect". */
	abstract String tag();

	/** Writes the attributes and children that belong to this kind of element. */
	abstract void write(Element e);

	/** Reads back what write wrote. */
	abstract void read(Element e);
}
