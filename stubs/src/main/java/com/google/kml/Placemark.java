// Stand-in for the outside com.google.kml library: a Placemark with its geometry, view and extended data.
package com.google.kml;

import java.util.LinkedHashMap;
import java.util.Map;

public class Placemark {
	public String id, name, description, styleUrl;
	/** The geometry: a Point, a LineString or a Polygon. */
	public Object object;
	public LookAt lookAt;
	public ExtendedData extendedData;
	Container container;

	public static class Coordinate {
		public double lat, lng, height;

		public double[] toLatLngHeight() {
			return new double[] { lat, lng, height };
		}
	}

	public static class Point {
		public final Coordinate coordinate = new Coordinate();
	}

	public static class LinearRing extends AbstractLine {
		@Override
		String tag() {
			return "LinearRing";
		}
	}

	public static class Polygon {
		public final LinearRing outerBoundaryIs = new LinearRing();
	}

	public static class LookAt {
		/** Degrees clockwise from north. */
		public double heading;
	}

	public static class SchemaData {
		public final Map<String, String> simpleData = new LinkedHashMap<>();

		public String getSimpleDataValue(String name) {
			return simpleData.get(name);
		}
	}

	/** Untyped Data items, and the typed SimpleData of a SchemaData when the file has one. */
	public static class ExtendedData {
		public final Map<String, String> data = new LinkedHashMap<>();
		public SchemaData schemaData;

		public void addDataItem(String name, String value) {
			data.put(name, value);
		}
	}

	public Container getContainer() {
		return container;
	}

	public Point point() {
		return object instanceof Point ? (Point) object : null;
	}

	public AbstractLine line() {
		return object instanceof AbstractLine ? (AbstractLine) object : null;
	}

	public Polygon polygon() {
		return object instanceof Polygon ? (Polygon) object : null;
	}

	public String getDataItemValue(String name) {
		return extendedData == null ? null : extendedData.data.get(name);
	}

	public String getSchemaDataItem(String name) {
		return extendedData == null || extendedData.schemaData == null ? null : extendedData.schemaData.getSimpleDataValue(name);
	}
}
