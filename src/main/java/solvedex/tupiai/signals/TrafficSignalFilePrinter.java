/*
 * Writes a text line of frame ID and signal ordinal each time the state-change detector, watching
 * condition event 0, reports red or green. Objects must arrive in frame order because the detector
 * compares each one with the one before it.
 */
package solvedex.tupiai.signals;

import solvedex.tupiai.trajectory.DetectedObjectPlusAnalysis;
import solvedex.tupiai.vrmodel.TrafficSignalEnum;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.function.Predicate;

public class TrafficSignalFilePrinter implements Predicate<DetectedObjectPlusAnalysis>, Closeable {

	final PrintWriter out;
	final TrafficSignalDetectStateChange signalChanged;

	public TrafficSignalFilePrinter(File output) throws IOException {
		signalChanged = new TrafficSignalDetectStateChange(0);
		// Any existing file is removed before the writer opens a new one.
		output.delete();
		this.out = new PrintWriter(output);
	}

	@Override
	public boolean test(DetectedObjectPlusAnalysis t) {
		TrafficSignalEnum si = signalChanged.apply(t);
		if (si != TrafficSignalEnum.none) {
			// A state change occurred - print the frame ID and state change enum
			out.println(toString(t.getFrameID(), si));
		}
		// Returning true means no object is rejected when this is used as a filter.
		return true;
	}

	private String toString(long frameID, TrafficSignalEnum si) {
		// The enum ordinal is written, so reordering the TrafficSignalEnum constants changes what
		// existing files mean.
		return frameID + "," + si.ordinal();
	}

	@Override
	public void close() throws IOException {
		out.close();
	}

}
