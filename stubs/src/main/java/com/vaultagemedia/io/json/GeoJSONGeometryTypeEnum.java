// Stand-in for the outside com.vaultagemedia utility library: the GeoJSON geometry types (RFC 7946).
package com.vaultagemedia.io.json;

public enum GeoJSONGeometryTypeEnum {
	Point, MultiPoint, LineString, MultiLineString, Polygon, MultiPolygon, GeometryCollection
}
