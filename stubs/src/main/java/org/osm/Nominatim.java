// Stand-in for the outside org.osm Nominatim client: searches over HTTP and reads the JSON answer.
package org.osm;

import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONGeometryType;
import com.vaultagemedia.io.json.GeoJSONParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Nominatim {
	/** The search endpoint; the system property nominatim.url names another server. */
	public String searchUrl = System.getProperty("nominatim.url", "https://nominatim.openstreetmap.org/search");
	private final Function<String, File> downloader;

	/** downloader fetches a URL into a file. */
	public Nominatim(Function<String, File> downloader) {
		this.downloader = downloader;
	}

	public List<NominatimResultItem> query(NominatimQuery q) throws Exception {
		StringBuilder url = new StringBuilder(searchUrl);
		url.append(searchUrl.contains("?") ? '&' : '?').append("format=json&q=")
				.append(URLEncoder.encode(q.getQueryText() == null ? "" : q.getQueryText(), StandardCharsets.UTF_8))
				.append("&limit=").append(q.limit)
				.append("&addressdetails=").append(q.addressdetails ? 1 : 0)
				.append("&polygon_geojson=").append(q.polygon_geojson ? 1 : 0);
		url.append("&bounded=1&viewbox=").append(q.boundTopLeft.getLongitude()).append(',').append(q.boundTopLeft.getLatitude())
				.append(',').append(q.boundBottomRight.getLongitude()).append(',').append(q.boundBottomRight.getLatitude());
		File f = downloader.apply(url.toString());
		JSONArray items;
		try (Reader in = new FileReader(f, StandardCharsets.UTF_8)) {
			items = (JSONArray) new JSONParser().parse(in);
		}
		List<NominatimResultItem> result = new ArrayList<>();
		for (Object o : items) {
			JSONObject j = (JSONObject) o;
			NominatimResultItem item = new NominatimResultItem(Double.parseDouble(j.get("lat").toString()),
					Double.parseDouble(j.get("lon").toString()));
			if (j.get("osm_id") != null) item.osm_id = Long.parseLong(j.get("osm_id").toString());
			item.osm_type = (String) j.get("osm_type");
			item.display_name = (String) j.get("display_name");
			if (j.get("geojson") instanceof Map) item.geojson = toGeometry((JSONObject) j.get("geojson"));
			result.add(item);
		}
		return result;
	}

	/** Reads the geometry through the GeoJSON parser, as the geometry of a feature. */
	private static GeoJSONGeometryType toGeometry(JSONObject geometry) throws Exception {
		JSONObject feature = new JSONObject();
		feature.put("type", "Feature");
		feature.put("geometry", geometry);
		byte[] text = feature.toJSONString().getBytes(StandardCharsets.UTF_8);
		return ((GeoJSONFeature) GeoJSONParser.parse(new ByteArrayInputStream(text), "UTF-8")).geometry;
	}
}
