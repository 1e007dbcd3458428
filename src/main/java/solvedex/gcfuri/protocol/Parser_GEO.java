package solvedex.gcfuri.protocol;

import com.vaultagemedia.io.json.GeoJSONFeatureCollection;
import com.vaultagemedia.io.json.GeoJSONParser;

import java.io.File;

/**
 * Reads the GeoJSON that gcf:// index addresses return.
 */
public class Parser_GEO {

	public GeoJSONFeatureCollection parseFeatures(File f) throws Exception {
		return GeoJSONParser.parseFeatureCollection(f);
	}
}
