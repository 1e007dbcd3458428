/*
 * Wraps the point printer in a feature collection file. The constructor writes the opening, each
 * public print method writes a comma before every feature but the first, and close writes the
 * closing brackets, so the file is valid JSON only after close.
 */
package solvedex.gcfuri.protocol;

import solvedex.traffic.formats.LatLongCoordinate;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Writes a GeoJSON feature collection file of points and lines; close ends the collection.
 */
public class GeoJSONPrinter extends GeoJSONPointPrinter implements AutoCloseable {
	private int count;

	public GeoJSONPrinter(File f) throws IOException {
		super(new PrintWriter(f, StandardCharsets.UTF_8));
		out.println("{\"type\":\"FeatureCollection\",\"features\":[");
	}

	private void next() {
		// The count only decides the separator: the first feature gets none, each later one a
		// comma on the line before it.
		if (count++ > 0) out.println(',');
	}

	public void printFeature(String id, double lat, double lng, Map<String, Object> properties) {
		next();
		// print writes the point geometry through the inherited three-argument printFeature, which
		// writes no separator itself.
		print(id, lat, lng, properties);
	}

	public void printLineFeature(String id, LatLongCoordinate from, LatLongCoordinate to, Map<String, Object> properties) {
		next();
		// Each end of the line is written longitude first, as GeoJSON requires.
		printFeature(id, "{\"type\":\"LineString\",\"coordinates\":[[" + from.getLongitude() + "," + from.getLatitude() + "],["
				+ to.getLongitude() + "," + to.getLatitude() + "]]}", properties);
	}

	@Override
	public void close() {
		out.println();
		out.println("]}");
		out.close();
	}
}
