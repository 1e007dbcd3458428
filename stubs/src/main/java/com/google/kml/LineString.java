// Stand-in for the outside com.google.kml library: the LineString geometry.
package com.google.kml;

public class LineString extends AbstractLine {
	@Override
	String tag() {
		return "LineString";
	}
}
