// Stand-in for the outside com.vaultagemedia utility library: latitude/longitude to local plane metres.
package com.vaultagemedia.math;

import com.vaultagemedia.apputils.PointXY;
import com.vaultagemedia.apputils.PointXYMath;

public class LatLngToPixel {

	private static final double R = 6371008.8;
	private final double originLat, originLng;

	public LatLngToPixel(double originLat, double originLng) {
		this.originLat = originLat;
		this.originLng = originLng;
	}

	/** Metres east (x) and north (y) of the origin, on an equirectangular plane about the origin. */
	public PointXY getMeterXY(double lat, double lng) {
		double x = Math.toRadians(lng - originLng) * R * Math.cos(Math.toRadians(originLat));
		double y = Math.toRadians(lat - originLat) * R;
		return PointXYMath.newPointXY(x, y);
	}
}
