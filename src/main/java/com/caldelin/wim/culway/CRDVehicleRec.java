package com.caldelin.wim.culway;

import java.text.SimpleDateFormat;

/**
 * One raw Culway vehicle record, a line of a CRD file:
 * <pre>time,lane,axles,d1,d2,strain,d1,d2,strain,...</pre>
 * time is "yyyy-MM-dd HH:mm:ss.SSS" (default time zone) or milliseconds; then for each axle the
 * milliseconds after time at which it crossed the first and the second axle detector, and the
 * culvert strain it produced (strain integral, microstrain seconds).
 */
public class CRDVehicleRec {

	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

	public long time;
	public int lane;
	public int NumberOfAxles;
	public double[] detector1;
	public double[] detector2;
	public double[] strain;

	public CRDVehicleRec(String line) throws Exception {
		if (line == null)
			throw new Exception("No strain record");
		String[] f = line.trim().split("\\s*,\\s*");
		if (f.length < 3)
			throw new Exception("Too few fields in strain record");
		time = parseTime(f[0]);
		lane = Integer.parseInt(f[1]);
		NumberOfAxles = Integer.parseInt(f[2]);
		if (f.length != 3 + 3 * NumberOfAxles)
			throw new Exception(NumberOfAxles + " axles need " + (3 + 3 * NumberOfAxles) + " fields, found " + f.length);
		detector1 = new double[NumberOfAxles];
		detector2 = new double[NumberOfAxles];
		strain = new double[NumberOfAxles];
		for (int a = 0; a < NumberOfAxles; a++) {
			detector1[a] = Double.parseDouble(f[3 + 3 * a]);
			detector2[a] = Double.parseDouble(f[4 + 3 * a]);
			strain[a] = Double.parseDouble(f[5 + 3 * a]);
		}
	}

	public static long parseTime(String s) throws Exception {
		s = s.trim();
		if (s.matches("-?\\d+"))
			return Long.parseLong(s);
		return new SimpleDateFormat(DATE_FORMAT).parse(s).getTime();
	}

	private static String text(double v) {
		return v == Math.rint(v) ? Long.toString((long) v) : Double.toString(v);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(new SimpleDateFormat(DATE_FORMAT).format(time));
		sb.append(',').append(lane).append(',').append(NumberOfAxles);
		for (int a = 0; a < NumberOfAxles; a++)
			sb.append(',').append(text(detector1[a])).append(',').append(text(detector2[a])).append(',').append(text(strain[a]));
		return sb.toString();
	}
}
