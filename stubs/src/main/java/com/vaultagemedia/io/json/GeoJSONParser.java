// Stand-in for the outside com.vaultagemedia utility library.
package com.vaultagemedia.io.json;

public class GeoJSONParser {
	public static class LineString {}
	public static class Point {}
}
