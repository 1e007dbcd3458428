// Stand-in for the outside com.google.kml library: the IconStyle of a Style.
package com.google.kml;

public class IconStyle {
	/** KML colour aabbggrr, e.g. ff0000ff for opaque red. */
	public String color;
	public String href;

	public void setColor(String color) {
		this.color = color;
	}
}
