/*
 * Reads a road network from two comma-separated files, skipping the first (header) line and blank
 * lines of each. Points must be loaded first, because each segment row looks its point IDs up in
 * that point list to build its polyline. The origin leg and the length are then derived from that
 * polyline.
 */
package solvedex.traffic.network.io;

import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.network.GCNetworkPointList;
import solvedex.traffic.network.GCNetworkSegment;
import solvedex.traffic.network.GCNetworkSegmentList;
import solvedex.traffic.network.math.ComputeGradient;
import solvedex.traffic.network.math.ComputeLength;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads a network from CSV files with a header row.
 * points.csv: id,latitude,longitude. segments.csv: id,pathname,pointid1,pointid2,... in route order.
 */
public class GCNetworkObjectCSVLoader {

	public static GCNetworkPointList loadPoints(File f) throws Exception {
		GCNetworkPointList result = new GCNetworkPointList();
		for (String[] fields : rows(f)) {
			// A repeated ID replaces the earlier point; a missing or non-numeric field throws and
			// ends the whole load.
			result.put(Long.parseLong(fields[0].trim()), new LatLongCoordinate(Double.parseDouble(fields[1].trim()), Double.parseDouble(fields[2].trim())));
		}
		return result;
	}

	/**
	 * Point IDs missing from the point list are skipped.
	 */
	public static GCNetworkSegmentList loadSegments(File f, GCNetworkPointList points) throws Exception {
		GCNetworkSegmentList result = new GCNetworkSegmentList();
		for (String[] fields : rows(f)) {
			GCNetworkSegment s = new GCNetworkSegment(Long.parseLong(fields[0].trim()));
			if (fields.length > 1 && !fields[1].trim().isEmpty()) s.attributes.pathname = fields[1].trim();
			ArrayList<LatLongCoordinate> route = new ArrayList<>();
			for (int i = 2; i < fields.length; i++) {
				if (fields[i].trim().isEmpty()) continue;
				LatLongCoordinate p = points.getPoint(Long.parseLong(fields[i].trim()));
				if (p != null) route.add(p);
			}
			// The order matters here: the direction and the length below both read these points,
			// so the points must be set first.
			s.setPoints(route.toArray(new LatLongCoordinate[0]));
			s.setOriginLeg(ComputeGradient.computeDir(s));
			// The cast drops the fraction, so 152.9 m is stored as 152.
			s.setLengthM((long) ComputeLength.getMeters(s));
			result.add(s);
		}
		return result;
	}

	private static List<String[]> rows(File f) throws Exception {
		List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
		ArrayList<String[]> result = new ArrayList<>();
		for (int i = 1; i < lines.size(); i++) {
			if (lines.get(i).trim().isEmpty()) continue;
			result.add(RawFmtUtils.split(lines.get(i), ','));
		}
		return result;
	}
}
