package com.caldelin.wim.viper;

import solvedex.traffic.formats.AxleRec;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleRec;

import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Writes vehicles as a Viper WIM ASCII file: a line of column names, then one line per vehicle
 * with blank separated columns: date, time, lane, speed (km/h), class, axles, gross mass (kg),
 * then for each of NUMAXLES axles its mass (kg) and its spacing from the axle ahead (m); axles the
 * vehicle does not have are written as 0.
 */
public class ViperFileEncoderASCII implements AutoCloseable {

	public static class Options {
		/** Axle columns per line */
		public int NUMAXLES = 12;
	}

	public final Options options = new Options();
	private PrintWriter out;

	public void print(RawTrafficData data, File toFile) throws Exception {
		out = new PrintWriter(toFile, StandardCharsets.US_ASCII);
		StringBuilder head = new StringBuilder("DATE       TIME         LANE SPEED CLASS AXLES  GROSS");
		for (int a = 1; a <= options.NUMAXLES; a++)
			head.append(String.format(" MASS%-3d SPACE%-3d", a, a));
		out.println(head.toString().stripTrailing());
		SimpleDateFormat date = RawFmtUtils.simpleDateFormat("dd/MM/yyyy");
		SimpleDateFormat time = RawFmtUtils.simpleDateFormat("HH:mm:ss.SSS");
		for (VehicleRec v : data.observations()) {
			ChannelData cd = data.header.getChannel(v.channelID);
			int lane = cd != null && cd.to1.lane.getCode() > 0 ? cd.to1.lane.getCode() : v.channelID;
			StringBuilder sb = new StringBuilder();
			sb.append(date.format(v.getTime())).append(' ').append(time.format(v.getTime()));
			sb.append(String.format(Locale.ROOT, " %4d %5.1f %5d %5d %6.0f", lane, v.getSpeedKph(), v.getTCValue(), v.naxles(),
					v.massKg > 0 ? v.massKg : v.getAxleMassSum()));
			for (int a = 0; a < options.NUMAXLES; a++) {
				AxleRec axle = a < v.axles.size() ? v.axles.get(a) : null;
				sb.append(String.format(Locale.ROOT, " %7.0f %8.2f", axle != null ? axle.amassKg : 0.0, axle != null ? axle.aspaceMeters : 0.0));
			}
			out.println(sb);
		}
		out.flush();
	}

	@Override
	public void close() {
		if (out != null)
			out.close();
	}
}
