/*
 * Resolves a latitude/longitude to a region by querying the project's geoserver for feature info
 * on the configured default region layer. The result pairs the feature's ID with the first
 * non-null of several candidate name properties.
 */
package solvedex.filemanager;

import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;

import solvedex.traffic.formats.CoordinateBoundingBox;
import solvedex.traffic.formats.LatLongCoordinate;

import java.util.Map.Entry;
import java.util.function.Function;

public class PrimaryRegionLookupHelper implements Function<LatLongCoordinate,Entry<String,String>> {

	private final GCFileManagerCurrentProject project;
	PrimaryRegionLookupHelper(GCFileManagerCurrentProject project) { 
		this.project = project;
	}
	
	@Override
	public Entry<String,String> apply(LatLongCoordinate coordinate) {
		try {
			return execGetRegion(coordinate.getLatitude(), coordinate.getLongitude());
		} catch (Exception e) {
			GCThrowException.RuntimeException(e);
		}
		return null;
	}
	public CoordinateBoundingBox getBounds() throws Exception {
		return project.getEngine().config.getGCTraffic().defaultRegionLayer.bounds;
	}
	public Entry<String,String> execGetRegion(double lat, double lng) throws Exception {
		// A coordinate with either component exactly zero is treated as absent.
		if(lat == 0 || lng == 0) return null;
		String layerUrl = project.getEngine().config.getGCTraffic().defaultRegionLayer.url;
		// Falls back to the platform WMS address when the layer has no URL.
		if(layerUrl == null) layerUrl = project.getEngine().platformDataServices.WMS();
		String layerID = project.getEngine().config.getGCTraffic().defaultRegionLayer.layerID;
		if(layerID == null) return null;
		// Checked in this order. If a feature has no sourceid or regionid but ABB_NAME is "A", the
		// value is "A".
		String[] ID_KEYS = new String[] { "sourceid", "regionid", "ABB_NAME", "LGA_NAME"};
		ID_Name result = new ID_Name();

		GeoJSONFeatureCollection features = project.geoserver.getFeatureInfo(layerUrl, layerID, lat, lng);
		// only the first feature is considered
		for(GeoJSONFeature feature : features) {
			result.fields[0] = feature.getID_AsString();
			for(String ID_KEY : ID_KEYS) {
				result.fields[1] = feature.properties.getString(ID_KEY);
				if(result.fields[1] != null) return result;
			}
			return result;
		}
		// No features gives an entry whose key and value are both null, not a null entry.
		return result;	// not found
	}
		
    /**
     * Key is the feature ID, and value is the region name found.
     */
    static class ID_Name implements Entry<String,String> {
        final String[] fields = new String[2];
        @Override
        public String getKey() { return fields[0]; }
        @Override
        public String getValue() { return fields[1]; }
        /**
         * Replaces the name and returns the new value.
         */
        @Override
        public String setValue(String value) {
            fields[1] = value;
            return fields[1];
        }
    }
}
