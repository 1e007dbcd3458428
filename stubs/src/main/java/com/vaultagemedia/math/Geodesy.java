// Stand-in for the outside com.vaultagemedia utility library: distances on the earth.
package com.vaultagemedia.math;

public class Geodesy {

	/** Mean earth radius, metres. */
	private static final double R = 6371008.8;

	/** Haversine great-circle distance in metres between two points in degrees. */
	public static double GreatCircleDistance(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * R * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
