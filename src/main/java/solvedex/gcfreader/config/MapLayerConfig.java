/*
 * Describes one map layer: its kind, address, layer id and a bounding box. The set methods work
 * out the kind from the address or a type name, copyFrom mirrors another instance into this one,
 * and isSet needs both address and id.
 */
package solvedex.gcfreader.config;

import solvedex.traffic.formats.CoordinateBoundingBoxImpl;

public class MapLayerConfig {
	public MapLayerEnum type;
	public String url;
	public String layerID;
	public final CoordinateBoundingBoxImpl bounds;

	public MapLayerConfig() {
		bounds = new CoordinateBoundingBoxImpl();
		type = MapLayerEnum.none;
		url = null;
		layerID = null;
	}

	public void setBounds(double[] llh_NW, double[] llh_SE) {
		// Bottom-left takes the south-east point's index 0 with the north-west point's index 1;
		// top-right takes the north-west index 0 with the south-east index 1.
		bounds.bottomLeft().setLatLng(llh_SE[0], llh_NW[1]);
		bounds.topRight().setLatLng(llh_NW[0], llh_SE[1]);
	}

	public void set(String address, String id) {
		String typeName = null;
		// An address containing "wms" in any case picks the wms type; otherwise typeName stays
		// null.
		if (address != null && address.toLowerCase().indexOf("wms") > -1) {
			typeName = MapLayerEnum.wms.name();
		}
		set(typeName, address, id);
	}

	public void set(String typeName, String address, String id) {
		type = MapLayerEnum.none;

		url = address;
		layerID = id;

		if (url != null) {
			try {
				// valueOf throws on a null or unknown name, so any non-null address with an
				// unrecognised type falls back to wms; a null address leaves the type at none.
				type = MapLayerEnum.valueOf(typeName);
			} catch (Exception e) {
				type = MapLayerEnum.wms;
			}

		}
	}

	public void copyFrom(MapLayerConfig src) {
		type = src.type;
		url = src.url;
		layerID = src.layerID;
		bounds.setFrom(src.bounds);
	}

	public boolean isSet() {
		return url != null && layerID != null;
	}

	public void setGeoJSON(String urlStr) {
		if (urlStr == null) {
			return;
		}
		
		this.url = urlStr;
		// GeoJSON layers get a fixed layer id, so isSet reports true for them.
		this.layerID = "GEOJSON";
		this.type = MapLayerEnum.geojson;
	}
	
	@Override
	public String toString() {
		return type + " " + layerID + " " + url;
	}

	public static enum MapLayerEnum {
		none, wms, geojson
	}
}
