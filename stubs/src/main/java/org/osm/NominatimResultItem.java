// Stand-in for the outside org.osm Nominatim client: one place found by a search.
package org.osm;

import com.vaultagemedia.io.json.GeoJSONGeometryType;

public class NominatimResultItem {
	public long osm_id;
	public String osm_type, display_name;
	public final NominatimQuery.LatLng point;
	/** The place's outline, when asked for with polygon_geojson. */
	public GeoJSONGeometryType geojson;

	public NominatimResultItem(double lat, double lng) {
		point = new NominatimQuery.LatLng(lat, lng);
	}
}
