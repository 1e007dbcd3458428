/*
 * Writes one JSON object per matched track into a single array, optionally prefixed with a
 * JavaScript variable assignment. Construct it, call add once per track, then close to finish the
 * array. Only a writer opened from a File is closed here; a PrintWriter passed in by the caller
 * stays open.
 */
package solvedex.tupiai.trackmatching;

import solvedex.JSONUtils;
import solvedex.traffic.formats.XYPoint;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

/**
 * JSON (or JS) file for trackmatching.
 */

public class TMJSONOutput implements Closeable {
	DecimalFormat df1 = new DecimalFormat("0.0");
	DecimalFormat df3 = new DecimalFormat("0.000");

	File file;
	final PrintWriter pw;

	/**
	 * Setting file marks the writer as owned, so close() will close it.
	 */
	TMJSONOutput(File f, boolean jsOrJSON) throws FileNotFoundException {
		this(new PrintWriter(f), jsOrJSON);
		file = f;
	}
	
	/**
	 * When jsOrJSON is true the output becomes a JS assignment rather than pure JSON.
	 */
	TMJSONOutput(PrintWriter out, boolean jsOrJSON) {
		pw = out;
		if (jsOrJSON)
			pw.print("var alltracks = ");
		pw.println('[');
	}

	private int count = 0;

	/**
	 * The track must be non-empty, since its first and last boxes supply the class and frame
	 * range. Null curve or line arguments are written as 0 or -1 placeholders.
	 */
	public void add(String videoFilename, String trackFile, long datetime, int trackID, List<TrackBoxItem> track,
			List<? extends XYPoint> turningMovementTrackPoints, MatchScore.MatchCurveScore matchingCurve,
			KinematicXYPointList.KinematicLine lineOfBestFit, String svgFilename) throws Exception {

		// count puts a comma between objects but not before the first one.
		if (count > 0)
			pw.println(',');

		long largestFrameJump = getLargestFrameJump(track);

		HashMap<String, Object> properties = new HashMap<String, Object>();
		properties.put("video", videoFilename);
		properties.put("trackfile", trackFile);
		properties.put("track_id", trackID);
		properties.put("datetime", datetime);
		properties.put("class_id", track.get(0).class_id);
		properties.put("largest_framejump", largestFrameJump);
		properties.put("track_points", track.size());
		properties.put("frame_startnum", track.get(0).frame_number);
		properties.put("frame_endnum", track.get(track.size()-1).frame_number);
		if (lineOfBestFit != null) {
			// Formatting and then parsing trims each value to three decimals before it is stored,
			// so "0.12345" becomes 0.123.
			properties.put("line_correlation", Double.parseDouble(df3.format(lineOfBestFit.line.correlation_coefficient)));
			properties.put("line_angle", Double.parseDouble(df3.format(lineOfBestFit.line.gradientRadians())));
			properties.put("line_residuals", Double.parseDouble(df1.format(lineOfBestFit.sum_residual_kludge)));
		} else {
			properties.put("line_correlation", 0.0);
			properties.put("line_angle", 0.0);
			properties.put("line_residuals", 0.0);
		}
		if (matchingCurve != null) {
			properties.put("score_linear", Double.parseDouble(df1.format(matchingCurve.scoreLinear)));
			properties.put("score_linearspread", Double.parseDouble(df1.format(matchingCurve.linearSpread())));
			properties.put("score_angular", Double.parseDouble(df1.format(matchingCurve.scoreAngular)));
			properties.put("score_linearrank", matchingCurve.rankings.scoreLAvg);
			properties.put("score_linearspreadrank", matchingCurve.rankings.linearSpread);
			properties.put("score_angularrank", matchingCurve.rankings.scoreAAvg);
			properties.put("curve_label", matchingCurve.curveID);
			properties.put("curve_id", matchingCurve.curve);
		} else {
			properties.put("score_linear", -1);
			properties.put("score_linearspread", -1);
			properties.put("score_angular", -1);
			properties.put("score_linearrank", -1);
			properties.put("score_linearspreadrank", -1);
			properties.put("score_angularrank", -1);
			properties.put("curve_label", null);
			properties.put("curve_id", -1);
		}

		properties.put("svg", svgFilename);
		
		JSONUtils.store(properties, pw);
		
		count++;
	}
	
	/**
	 * Returns the largest step between consecutive frame numbers; frames 10, 11, 15 give 4. Fewer
	 * than two boxes give -1. When frames only decrease, the result stays 0.
	 */
	private long getLargestFrameJump(List<TrackBoxItem> boxes) {
		if (boxes.size() < 2)
			return -1;
		long largest = 0;
		for (int i=1; i<boxes.size(); i++) {
			long jumpFrame = boxes.get(i).frame_number - boxes.get(i-1).frame_number;
			if (jumpFrame > largest)
				largest = jumpFrame;
		}
		return largest;
	}

	@Override
	public void close() throws IOException {
		// The closing bracket is written even to a caller's writer, which is left open.
		pw.println(']');
		if (file != null) {
			pw.close();
		}
	}
}
