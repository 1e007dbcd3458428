// Stand-in for the outside com.google.kml library: a Document or Folder holding placemarks.
package com.google.kml;

public class Container {
	public String name, description;
}
