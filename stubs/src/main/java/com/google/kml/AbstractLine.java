// Stand-in for the outside com.google.kml library: a line of positions (LineString or LinearRing).
package com.google.kml;

import java.util.Collection;

public abstract class AbstractLine {
	public String id;
	public double[] lat = new double[0], lon = new double[0], height = new double[0];

	/** Takes {lat, lng} or {lat, lng, height} positions. */
	public void setPoints(Collection<double[]> latLngs) {
		int n = latLngs.size(), i = 0;
		lat = new double[n];
		lon = new double[n];
		height = new double[n];
		for (double[] p : latLngs) {
			lat[i] = p[0];
			lon[i] = p[1];
			height[i++] = p.length > 2 ? p[2] : 0;
		}
	}

	abstract String tag();

	/** KML text "lng,lat,height" for each position. */
	String coordinates() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lat.length; i++) sb.append(i > 0 ? " " : "").append(lon[i]).append(',').append(lat[i]).append(',').append(height[i]);
		return sb.toString();
	}

	void setCoordinates(String text) {
		String[] t = text.trim().isEmpty() ? new String[0] : text.trim().split("\\s+");
		lat = new double[t.length];
		lon = new double[t.length];
		height = new double[t.length];
		for (int i = 0; i < t.length; i++) {
			String[] v = t[i].split(",");
			lon[i] = Double.parseDouble(v[0]);
			lat[i] = Double.parseDouble(v[1]);
			height[i] = v.length > 2 ? Double.parseDouble(v[2]) : 0;
		}
	}
}
