// Stand-in for the outside org.w3c.svg object model (not Batik): the defs element, holding definitions such as markers.
package org.w3c.svg;

public class SVGDefs extends SVGContainer {
	@Override
	String tag() {
		return "defs";
	}
}
