/*
 * Reads a GeoJSON feature collection as station headers. matches inspects the file and caches the
 * first feature's properties and ID; hasStationID and getFirstObjectProperties depend on that
 * cache. convert maps each feature's properties through the inherited convert. It then fills a
 * missing location from the geometry centre and a missing station ID from the feature ID, and can
 * write each header as a header-only file.
 */
package solvedex.gcconvert;

import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;
import com.vaultagemedia.io.json.GeoJSONParser;

import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.WKTimelessFileID;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GeoJSONToStationConverter extends TabularStationConverter {
	@Override public String getID() {
		return "geojson_station";
	}
	
	private Map<String, Object> firstObjectProps;
	private String firstObjectStationID;

	
	public Map<String, Object> getFirstObjectProperties() {
		return firstObjectProps;
	}
	
		
	@Override public boolean hasStationID() {
		if(firstObjectStationID != null && firstObjectStationID.length()>0) {
			return true;
		}
		return super.hasStationID();
	}
	
	@Override public boolean matches(String firstLine, File wholeFile) {
		try {
			return doMatches(firstLine, wholeFile);
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * The first-line check skips parsing files that cannot be JSON. The cached fields are cleared
	 * before parsing, so a failed or empty parse leaves them null. A file matches only when its
	 * first feature has at least one property.
	 */
	private boolean doMatches(String firstLine, File wholeFile) throws Exception {
		if(!firstLine.startsWith("{")) return false;
		firstObjectProps = null;
		firstObjectStationID = null;
		GeoJSONFeatureCollection features = GeoJSONParser.parseFeatureCollection(wholeFile);
		if(features.features.size()>0) {
			firstObjectProps = ((GeoJSONFeature) features.features.get(0)).copyProperties();
			firstObjectStationID = ((GeoJSONFeature) features.features.get(0)).getID_AsString();
			return firstObjectProps.size()>0;
		}
		return false;
	}
	
	/**
	 * Returns null instead of throwing when parsing or conversion fails.
	 */
	@Override public Iterable<RawTrafficDataHeader> apply(File file) {
		try {
			List<RawTrafficData> data = convert(file, null);
			ArrayList<RawTrafficDataHeader> result = new ArrayList<>();
			for(RawTrafficData rtd : data) {
				result.add(rtd.header);
			}
			return result;
		} catch (Exception e) {
			return null;
		}
	}
	
	public List<RawTrafficData> convert(File geojsonfile, String saveToDir) throws Exception {
		ArrayList<RawTrafficData> result = new ArrayList<>();
		int countNoGeometry = 0;
		GeoJSONFeatureCollection features = GeoJSONParser.parseFeatureCollection(geojsonfile);
		for(GeoJSONFeature f : features) {
			Map<String, Object> properties = f.copyProperties();
			RawTrafficData rtd = new RawTrafficData();
			convert(properties, rtd.header);
			
			// adjustments
			if(!rtd.header.S.SG.isSet()) {
				if(f.geometry != null) { // it has a center.
					// GeoJSON positions are longitude first, so index 1 is passed as latitude and
					// index 0 as longitude.
					double[] longlat = f.getCenter().toLngLat();
					if(longlat.length>=2) {
						rtd.header.S.SG.point.setLatLng(longlat[1], longlat[0]);
					}
				} else {
					countNoGeometry++;
				}
			}
			// The feature ID is used only when the properties supplied no station ID.
			if(!rtd.header.S.SI.isSet()) {
				rtd.header.S.SI.set(f.getID_AsString());
			}
			
			result.add(rtd);
		}
		
		if(saveToDir != null) {
			for(RawTrafficData rtd : result) {
				// Files are named from the station ID, so features that share an ID map to the
				// same file name.
				RawTrafficDataFilename fn = RawTrafficDataFilename.createTimeless(rtd.header.S.SI.getValue(), WKTimelessFileID.headeronly);
				File file = new File(saveToDir, fn.toString());
				RawTrafficDataFileTXTEncoder.writeData(file, rtd);
			}
		}
		
		return result;
	}

}
