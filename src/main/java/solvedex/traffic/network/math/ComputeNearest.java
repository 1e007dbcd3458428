/*
 * Finds the road segment that passes nearest a position: it measures each accepted segment's
 * polyline distance and keeps the smallest; a null filter accepts every segment.
 */
package solvedex.traffic.network.math;

import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.LatLongCoordinateInTime;
import solvedex.traffic.network.GCNetworkSegment;
import solvedex.traffic.network.GCNetworkSegmentList;

import java.util.function.Predicate;

public class ComputeNearest {
	private static final double EARTH_RADIUS_M = 6371000d;

	/**
	 * The accepted segment whose polyline passes closest to the point, or null when none is
	 * accepted.
	 */
	public static GCNetworkSegment getNearestSegment(GCNetworkSegmentList segments, LatLongCoordinateInTime point, Predicate<GCNetworkSegment> accept) {
		GCNetworkSegment result = null;
		double best = Double.MAX_VALUE;
		for (GCNetworkSegment s : segments) {
			if (accept != null && !accept.test(s)) continue;
			double d = getDistanceM(s, point.getLatitude(), point.getLongitude());
			// Strict less-than keeps the first of equally near segments; a segment with no points
			// measures Double.MAX_VALUE and is never picked.
			if (d < best) {
				best = d;
				result = s;
			}
		}
		return result;
	}

	/**
	 * Distance from a point to the segment's polyline, on a local flat projection around the point.
	 */
	public static double getDistanceM(GCNetworkSegment s, double lat, double lng) {
		LatLongCoordinate[] p = s.getPoints();
		// Longitude differences are scaled by cos(latitude) so that east-west metres match
		// north-south metres near the point, which sits at the origin.
		double cosLat = Math.cos(Math.toRadians(lat));
		double best = Double.MAX_VALUE;
		for (int i = 0; i < p.length; i++) {
			double x1 = Math.toRadians(p[i].getLongitude() - lng) * cosLat * EARTH_RADIUS_M;
			double y1 = Math.toRadians(p[i].getLatitude() - lat) * EARTH_RADIUS_M;
			if (i == 0) {
				best = Math.min(best, Math.hypot(x1, y1));
				continue;
			}
			double x0 = Math.toRadians(p[i - 1].getLongitude() - lng) * cosLat * EARTH_RADIUS_M;
			double y0 = Math.toRadians(p[i - 1].getLatitude() - lat) * EARTH_RADIUS_M;
			double dx = x1 - x0, dy = y1 - y0;
			double len2 = dx * dx + dy * dy;
			// t projects the origin onto the edge, clamped to [0,1]; e.g. edge (-10,5)-(10,5)
			// gives t=0.5 and distance 5 m. A zero-length edge uses its start.
			double t = len2 > 0 ? Math.max(0, Math.min(1, -(x0 * dx + y0 * dy) / len2)) : 0;
			best = Math.min(best, Math.hypot(x0 + t * dx, y0 + t * dy));
		}
		return best;
	}
}
