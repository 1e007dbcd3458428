// Stand-in for the outside com.vaultagemedia utility library: a GeoJSON feature.
package com.vaultagemedia.io.json;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class GeoJSONFeature extends GeoJSONAbstractType {

	public String id;
	/** Null when the feature has no properties. */
	public JSONObjectFacade properties;
	public GeoJSONGeometryType geometry;

	@Override
	public boolean featureOrCollection() {
		return true;
	}

	public String getID_AsString() {
		return id;
	}

	public long getID_AsLong() {
		return Long.parseLong(id.trim());
	}

	/** The centre of the geometry, null without geometry. */
	public GeoJSONParser.Point getCenter() {
		return geometry == null ? null : geometry.getCenter();
	}

	@SuppressWarnings("unchecked")
	public void setProperty(String key, String value) {
		if (properties == null) properties = new JSONObjectFacade(new LinkedHashMap<String, Object>());
		properties.map.put(key, value);
	}

	/** A copy of the properties that the caller may change. */
	@SuppressWarnings("unchecked")
	public Map<String, Object> copyProperties() {
		return properties == null ? new HashMap<>() : new HashMap<String, Object>(properties.map);
	}
}
