/*
 * Sums the great-circle distances between consecutive points to give a segment's length; a segment
 * with fewer than two points gives 0.
 */
package solvedex.traffic.network.math;

import solvedex.traffic.formats.CoordinateObjectComputation;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.network.GCNetworkSegment;

public class ComputeLength {

	/** Length along the polyline in metres. */
	public static double getMeters(GCNetworkSegment s) {
		LatLongCoordinate[] p = s.getPoints();
		double result = 0;
		for (int i = 1; i < p.length; i++) {
			result += CoordinateObjectComputation.getGreatCircleDistance(p[i - 1], p[i]);
		}
		return result;
	}
}
