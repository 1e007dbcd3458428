// Stand-in for the outside com.vaultagemedia utility library: a GeoJSON geometry, kept as its JSON coordinates.
package com.vaultagemedia.io.json;

import java.util.List;
import java.util.Map;

@SuppressWarnings({"rawtypes", "unchecked"})
public class GeoJSONGeometryType {

	protected final GeoJSONGeometryTypeEnum type;
	/** The "coordinates" (or, for a collection, "geometries") member as parsed. */
	protected final Object coords;

	protected GeoJSONGeometryType(GeoJSONGeometryTypeEnum type, Object coordinates) {
		this.type = type;
		this.coords = coordinates;
	}

	public GeoJSONGeometryTypeEnum getEnum() {
		return type;
	}

	/** The centre of the bounding box of all positions. */
	public GeoJSONParser.Point getCenter() {
		double[] box = { Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
		bounds(box);
		return box[0] > box[2] ? null : new GeoJSONParser.Point((box[1] + box[3]) / 2, (box[0] + box[2]) / 2);
	}

	/** Widens box {minLng, minLat, maxLng, maxLat} by this geometry's positions. */
	void bounds(double[] box) {
		bounds(coords, box);
	}

	private static void bounds(Object o, double[] box) {
		if (o instanceof Map) {
			Map m = (Map) o;
			bounds(m.containsKey("coordinates") ? m.get("coordinates") : m.get("geometries"), box);
		} else if (o instanceof List) {
			List l = (List) o;
			if (l.size() >= 2 && l.get(0) instanceof Number) {
				add(box, ((Number) l.get(0)).doubleValue(), ((Number) l.get(1)).doubleValue());
			} else {
				for (Object e : l) bounds(e, box);
			}
		} else if (o instanceof double[]) {
			add(box, ((double[]) o)[0], ((double[]) o)[1]);
		}
	}

	static void add(double[] box, double lng, double lat) {
		box[0] = Math.min(box[0], lng);
		box[1] = Math.min(box[1], lat);
		box[2] = Math.max(box[2], lng);
		box[3] = Math.max(box[3], lat);
	}

	/** The geometry as a GeoJSON object map. */
	Map<String, Object> toJSON() {
		Map<String, Object> m = new java.util.LinkedHashMap<>();
		m.put("type", type.name());
		m.put(type == GeoJSONGeometryTypeEnum.GeometryCollection ? "geometries" : "coordinates", coords);
		return m;
	}

	@Override
	public String toString() {
		return SimpleJSONWriter.writeDataObject(toJSON());
	}
}
