package solvedex.traffic.formats;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * Geometry on coordinates: great circle distances and bearings (spherical earth), moving a
 * coordinate, bounds, and point in polygon tests.
 */
public class CoordinateObjectComputation {
	/** Mean earth radius in metres. */
	public static final double EARTH_RADIUS_M = 6371008.8;

	/** @return the great circle (haversine) distance in metres */
	public static double getGreatCircleDistance(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * EARTH_RADIUS_M * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	public static double getGreatCircleDistance(CoordinateObject a, CoordinateObject b) {
		LatLongCoordinate p = a.getCoordinate(), q = b.getCoordinate();
		return getGreatCircleDistance(p.getLatitude(), p.getLongitude(), q.getLatitude(), q.getLongitude());
	}

	/** @return the initial bearing from one coordinate towards the other */
	public static CoordinateAngle getAngle(CoordinateObject from, CoordinateObject to) {
		CoordinateAngle result = new CoordinateAngle(0);
		result.setFromAngleBetween(from.getCoordinate(), to.getCoordinate());
		return result;
	}

	/** Moves the coordinate by metres to the east (x) and to the north (y). */
	public static void moveCoordinate(LatLongCoordinate target, double eastM, double northM) {
		double lat = target.getLatitude();
		double dLat = Math.toDegrees(northM / EARTH_RADIUS_M);
		double dLng = Math.toDegrees(eastM / (EARTH_RADIUS_M * Math.cos(Math.toRadians(lat))));
		target.setLatLng(lat + dLat, target.getLongitude() + dLng);
	}

	/** @return the closest pair with one point from each list, or null when a list is empty */
	public static CoordinateObjectPair getClosestPoint(List<? extends CoordinateObject> a, List<? extends CoordinateObject> b) {
		CoordinateObjectPair result = null;
		for (CoordinateObject p : a) {
			for (CoordinateObject q : b) {
				double d = getGreatCircleDistance(p, q);
				if (result == null || d < result.lengthM) result = new CoordinateObjectPair(p, q, d);
			}
		}
		return result;
	}

	/** @return the two points furthest apart, or null with fewer than two points */
	public static CoordinateObjectPair getFurthestPoint(List<? extends CoordinateObject> points) {
		CoordinateObjectPair result = null;
		for (int i = 0; i < points.size(); i++) {
			for (int j = i + 1; j < points.size(); j++) {
				double d = getGreatCircleDistance(points.get(i), points.get(j));
				if (result == null || d > result.lengthM) result = new CoordinateObjectPair(points.get(i), points.get(j), d);
			}
		}
		return result;
	}

	/**
	 * Puts the points in order along the line they make: from one end of the furthest apart pair
	 * towards the other.
	 */
	public static <T extends CoordinateObject> void computeStraightLine(List<T> points) {
		CoordinateObjectPair ends = getFurthestPoint(points);
		if (ends == null) return;
		points.sort(Comparator.comparingDouble(p -> getGreatCircleDistance(ends.a, p)));
	}

	public static CoordinateBoundingBox getBounds(List<? extends CoordinateObject> points) {
		CoordinateBoundingBoxImpl result = new CoordinateBoundingBoxImpl();
		for (int i = 0; i < points.size(); i++) {
			LatLongCoordinate c = points.get(i).getCoordinate();
			LatLongCoordinate bl = result.bottomLeft(), tr = result.topRight();
			if (i == 0) {
				bl.setLatLng(c.getLatitude(), c.getLongitude());
				tr.setLatLng(c.getLatitude(), c.getLongitude());
			} else {
				bl.setLatLng(Math.min(bl.getLatitude(), c.getLatitude()), Math.min(bl.getLongitude(), c.getLongitude()));
				tr.setLatLng(Math.max(tr.getLatitude(), c.getLatitude()), Math.max(tr.getLongitude(), c.getLongitude()));
			}
		}
		return result;
	}

	/** @return a test for coordinates inside the polygon the points make */
	public static Predicate<LatLongCoordinate> createInsidePolygonTest(List<? extends CoordinateObject> polygon) {
		IsXYPointInside test = new IsXYPointInside();
		for (CoordinateObject p : polygon) {
			test.add(new XYPoint(p.getCoordinate().getLongitude(), p.getCoordinate().getLatitude()));
		}
		return c -> test.test(new XYPoint(c.getLongitude(), c.getLatitude()));
	}

	/** Two coordinates and the distance between them. */
	public static class CoordinateObjectPair {
		public final CoordinateObject a, b;
		private final double lengthM;

		public CoordinateObjectPair(CoordinateObject a, CoordinateObject b, double lengthM) {
			this.a = a;
			this.b = b;
			this.lengthM = lengthM;
		}

		public double getLengthM() {
			return lengthM;
		}

		/** @return the point half way between the two */
		public LatLongCoordinate getCoordinate() {
			LatLongCoordinate p = a.getCoordinate(), q = b.getCoordinate();
			return new LatLongCoordinate((p.getLatitude() + q.getLatitude()) / 2, (p.getLongitude() + q.getLongitude()) / 2);
		}
	}

	/** Point in polygon test on a plane (even-odd rule); the polygon is the points added, in order. */
	public static class IsXYPointInside implements Predicate<XYPoint> {
		private final List<XYPoint> polygon = new ArrayList<>();

		public void add(XYPoint p) {
			polygon.add(new XYPoint(p.x, p.y));
		}

		@Override
		public boolean test(XYPoint t) {
			boolean inside = false;
			for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
				XYPoint pi = polygon.get(i), pj = polygon.get(j);
				if ((pi.y > t.y) != (pj.y > t.y) && t.x < (pj.x - pi.x) * (t.y - pi.y) / (pj.y - pi.y) + pi.x) {
					inside = !inside;
				}
			}
			return inside;
		}
	}
}
