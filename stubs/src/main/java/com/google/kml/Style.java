// Stand-in for the outside com.google.kml library: a shared Style that placemarks name by styleUrl.
package com.google.kml;

public class Style {
	public String id;
	public IconStyle iconStyle;
}
