// Stand-in for the outside com.google.kml library: the KML Document with its styles and placemarks.
package com.google.kml;

import java.util.ArrayList;
import java.util.List;

public class Document extends Container {
	public final List<Style> styles = new ArrayList<>();
	public final List<Placemark> placemarks = new ArrayList<>();

	public void addStyle(Style s) {
		styles.add(s);
	}

	public Placemark addPlacemark() {
		Placemark result = new Placemark();
		result.container = this;
		placemarks.add(result);
		return result;
	}

	/** Adds a point placemark; withExtendedData gives it an empty ExtendedData to add items to. */
	public Placemark addPlacemarkPoint(String id, double lat, double lng, String name, String description, String styleUrl,
			boolean withExtendedData) {
		Placemark result = addPlacemark();
		result.id = id;
		result.name = name;
		result.description = description;
		result.styleUrl = styleUrl;
		Placemark.Point p = new Placemark.Point();
		p.coordinate.lat = lat;
		p.coordinate.lng = lng;
		result.object = p;
		if (withExtendedData) result.extendedData = new Placemark.ExtendedData();
		return result;
	}
}
