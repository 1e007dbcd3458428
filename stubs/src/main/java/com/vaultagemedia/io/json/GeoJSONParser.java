// Stand-in for the outside com.vaultagemedia utility library: reads GeoJSON (RFC 7946) with json-simple.
package com.vaultagemedia.io.json;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class GeoJSONParser {

	/** A position; GeoJSON stores it as [longitude, latitude]. */
	public static class Point extends GeoJSONGeometryType {
		public final double latitude;
		public final double longitude;
		private final double height;

		public Point(double latitude, double longitude) {
			this(latitude, longitude, 0);
		}

		private Point(double latitude, double longitude, double height) {
			super(GeoJSONGeometryTypeEnum.Point, new double[] { longitude, latitude });
			this.latitude = latitude;
			this.longitude = longitude;
			this.height = height;
		}

		@Override
		public Point getCenter() {
			return this;
		}

		public double[] toLngLat() {
			return new double[] { longitude, latitude };
		}

		public double[] toLatLngHeight() {
			return new double[] { latitude, longitude, height };
		}
	}

	/** A line of [longitude, latitude] positions. */
	public static class LineString extends GeoJSONGeometryType implements Iterable<double[]> {
		public final List<double[]> coordinates;

		public LineString(List<double[]> lngLatPoints) {
			super(GeoJSONGeometryTypeEnum.LineString, lngLatPoints);
			this.coordinates = lngLatPoints;
		}

		@Override
		public Iterator<double[]> iterator() {
			return coordinates.iterator();
		}
	}

	public static GeoJSONAbstractType parse(File f) throws Exception {
		return parse(f, null);
	}

	public static GeoJSONAbstractType parse(File f, String charSet) throws Exception {
		return toType((Map) SimpleJSONParser.parse(f, charSet));
	}

	public static GeoJSONAbstractType parse(InputStream in) throws Exception {
		return parse(in, null);
	}

	public static GeoJSONAbstractType parse(InputStream in, String charSet) throws Exception {
		return toType((Map) SimpleJSONParser.parse(in, charSet));
	}

	/** A single feature is returned as a collection of one. */
	public static GeoJSONFeatureCollection parseFeatureCollection(File f) throws Exception {
		GeoJSONAbstractType t = parse(f);
		if (!t.featureOrCollection()) return (GeoJSONFeatureCollection) t;
		GeoJSONFeatureCollection c = new GeoJSONFeatureCollection();
		c.features.add((GeoJSONFeature) t);
		return c;
	}

	private static GeoJSONAbstractType toType(Map json) {
		if (!"FeatureCollection".equals(json.get("type"))) return toFeature(json);
		GeoJSONFeatureCollection c = new GeoJSONFeatureCollection();
		List fs = (List) json.get("features");
		if (fs != null)
			for (Object f : fs) c.features.add(toFeature((Map) f));
		return c;
	}

	private static GeoJSONFeature toFeature(Map json) {
		GeoJSONFeature f = new GeoJSONFeature();
		Object id = json.get("id");
		f.id = id == null ? null : id.toString();
		if (json.get("properties") instanceof Map) f.properties = new JSONObjectFacade((Map) json.get("properties"));
		if (json.get("geometry") instanceof Map) f.geometry = toGeometry((Map) json.get("geometry"));
		return f;
	}

	private static GeoJSONGeometryType toGeometry(Map json) {
		GeoJSONGeometryTypeEnum type = GeoJSONGeometryTypeEnum.valueOf((String) json.get("type"));
		switch (type) {
		case Point:
			double[] p = position(json.get("coordinates"));
			return new Point(p[1], p[0], p.length > 2 ? p[2] : 0);
		case LineString:
			List<double[]> line = new ArrayList<>();
			for (Object o : (List) json.get("coordinates")) line.add(position(o));
			return new LineString(line);
		case GeometryCollection:
			List<Map<String, Object>> gs = new ArrayList<>();
			for (Object o : (List) json.get("geometries")) gs.add(toGeometry((Map) o).toJSON());
			return new GeoJSONGeometryType(type, gs);
		default:
			return new GeoJSONGeometryType(type, json.get("coordinates"));
		}
	}

	private static double[] position(Object o) {
		List l = (List) o;
		double[] p = new double[l.size()];
		for (int i = 0; i < p.length; i++) p[i] = ((Number) l.get(i)).doubleValue();
		return p;
	}
}
