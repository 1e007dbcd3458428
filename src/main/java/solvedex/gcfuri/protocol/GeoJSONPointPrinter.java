/*
 * Writes one GeoJSON Feature object per call to the writer, with no separator and no enclosing
 * collection; the ID and the properties map are turned into JSON by json-simple.
 */
package solvedex.gcfuri.protocol;

import org.json.simple.JSONValue;

import java.io.PrintWriter;
import java.util.Map;

/**
 * Prints GeoJSON point features to a writer; the caller writes what surrounds them.
 */
public class GeoJSONPointPrinter {
	protected final PrintWriter out;

	public GeoJSONPointPrinter(PrintWriter out) {
		this.out = out;
	}

	public void print(String id, double lat, double lng, Map<String, Object> properties) {
		// GeoJSON puts longitude before latitude, so lng is written first.
		printFeature(id, "{\"type\":\"Point\",\"coordinates\":[" + lng + "," + lat + "]}", properties);
	}

	protected void printFeature(String id, String geometry, Map<String, Object> properties) {
		out.print("{\"type\":\"Feature\",\"id\":" + JSONValue.toJSONString(id) + ",\"geometry\":" + geometry
				+ ",\"properties\":" + JSONValue.toJSONString(properties) + "}");
	}
}
