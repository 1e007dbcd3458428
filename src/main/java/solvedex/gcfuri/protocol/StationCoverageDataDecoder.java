package solvedex.gcfuri.protocol;

import java.util.List;
import java.util.Map;

/**
 * Reads the geometry of coverage GeoJSON features.
 */
public class StationCoverageDataDecoder {

	/** The position of a feature */
	public static class Shape {
		private final double lng, lat;

		Shape(double lng, double lat) {
			this.lng = lng;
			this.lat = lat;
		}

		/** longitude then latitude, as in GeoJSON */
		public double[] getLngLat() { return new double[] { lng, lat }; }
	}

	/**
	 * The point of a Point feature, or the mean of the positions of a line or polygon.
	 */
	public static Shape parseShape(Map<String, Object> feature) {
		Map geometry = (Map) feature.get("geometry");
		double[] sum = new double[3];
		add(geometry.get("coordinates"), sum);
		if (sum[2] == 0) throw new IllegalArgumentException("Feature " + feature.get("id") + " has no coordinates");
		return new Shape(sum[0] / sum[2], sum[1] / sum[2]);
	}

	private static void add(Object coordinates, double[] sum) {
		List list = (List) coordinates;
		if (list.isEmpty()) return;
		if (list.get(0) instanceof Number) {
			sum[0] += ((Number) list.get(0)).doubleValue();
			sum[1] += ((Number) list.get(1)).doubleValue();
			sum[2]++;
		} else {
			for (Object o : list) add(o, sum);
		}
	}
}
