package solvedex.traffic.formats;

import java.util.List;

/** Geometry of the shape of a station. */
public class StationShape {
	/** The mean position of the points (not set when there are none). */
	public static LatLongCoordinate getCentroid(List<? extends LatLongCoordinate> points) {
		LatLongCoordinate result = new LatLongCoordinate();
		if (points.isEmpty()) return result;
		double lat = 0, lng = 0;
		for (LatLongCoordinate p : points) {
			lat += p.getLatitude();
			lng += p.getLongitude();
		}
		result.setLatLng(lat / points.size(), lng / points.size());
		return result;
	}
}
