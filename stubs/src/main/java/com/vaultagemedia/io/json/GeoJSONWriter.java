// Stand-in for the outside com.vaultagemedia utility library: writes a GeoJSON feature collection, one feature at a time.
package com.vaultagemedia.io.json;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class GeoJSONWriter {

	private final PrintWriter out;
	private int count;

	private GeoJSONWriter(PrintWriter out) {
		this.out = out;
	}

	public static GeoJSONWriter initAsFeatureCollection(File f) throws IOException {
		GeoJSONWriter w = new GeoJSONWriter(new PrintWriter(f, StandardCharsets.UTF_8));
		w.out.print("{\"type\":\"FeatureCollection\",\"features\":[");
		return w;
	}

	@SuppressWarnings("rawtypes")
	public void writeFeature(String id, GeoJSONGeometryType geometry, Map properties) {
		Map<String, Object> f = new LinkedHashMap<>();
		f.put("type", "Feature");
		f.put("id", id);
		f.put("geometry", geometry == null ? null : geometry.toJSON());
		f.put("properties", properties);
		out.print(count++ == 0 ? "\n" : ",\n");
		out.print(SimpleJSONWriter.writeDataObject(f));
	}

	public void writeFeatures(Iterable<GeoJSONFeature> features) {
		for (GeoJSONFeature f : features)
			writeFeature(f.id, f.geometry, f.properties == null ? null : f.properties.map);
	}

	public void close() {
		out.print("\n]}\n");
		out.close();
	}
}
