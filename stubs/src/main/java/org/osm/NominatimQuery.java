// Stand-in for the outside org.osm Nominatim client: a free-text search with its limits.
package org.osm;

public class NominatimQuery {

	/** A latitude/longitude position. */
	public static class LatLng {
		private double lat, lng;

		public LatLng() {
		}

		public LatLng(double lat, double lng) {
			this.lat = lat;
			this.lng = lng;
		}

		public void setLatLng(double[] latLngHeight) {
			lat = latLngHeight[0];
			lng = latLngHeight[1];
		}

		public double getLatitude() {
			return lat;
		}

		public double getLongitude() {
			return lng;
		}
	}

	private String q;
	public int limit = 10;
	public boolean addressdetails;
	public boolean polygon_geojson;
	/** The search is bounded to this box. */
	public final LatLng boundTopLeft = new LatLng(), boundBottomRight = new LatLng();

	public void setQueryText(String q) {
		this.q = q;
	}

	public String getQueryText() {
		return q;
	}
}
