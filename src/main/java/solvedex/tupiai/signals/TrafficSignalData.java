/*
 * Records red-light intervals as frame ranges from a time-ordered stream of signal values and
 * answers whether a frame lies outside all of them. push opens a range on red and closes and
 * stores it on the next green, while test and getRedRange scan the stored ranges in insertion
 * order.
 */
package solvedex.tupiai.signals;

import solvedex.filemanager.MinMaxLong;
import solvedex.tupiai.trajectory.DetectedObjectPlusAnalysis;
import solvedex.tupiai.vrmodel.TrafficSignalEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.function.LongPredicate;

public class TrafficSignalData implements LongPredicate {

	public final List<TrafficSignalRedRange> redRanges = new ArrayList<>();

	private TrafficSignalRedRange currentRange;

	public void push(long frameID, TrafficSignalEnum timeOrderedValue) {
		if (timeOrderedValue == TrafficSignalEnum.red) {
			if (currentRange == null)
				currentRange = new TrafficSignalRedRange();
			// A second red before any green overwrites min, so the range starts at the latest red
			// frame.
			currentRange.min = frameID;
		} else if (timeOrderedValue == TrafficSignalEnum.green) {
			// Green with no open range is ignored, and a range still open when the stream ends
			// never reaches redRanges.
			if (currentRange == null)
				return;
			currentRange.max = frameID;
			redRanges.add(currentRange);
			currentRange = null;
		}
	}

	public TrafficSignalRedRange getRedRange(long frameID) {
		for (TrafficSignalRedRange r : redRanges)
			if (r.test(frameID))
				return r;
		return null;
	}

	/**
	 * @return true if green (possibly by default)
	 */
	@Override
	public boolean test(long frameID) {
		TrafficSignalRedRange range = getRedRange(frameID);
		return (range == null);
	}

	public boolean test(DetectedObjectPlusAnalysis t) {
		return test(t.getFrameID());
	}

	public static class TrafficSignalRedRange extends MinMaxLong implements LongPredicate {
		@Override
		public boolean test(long frameID) {
			return betweenIncluding(frameID);
		}
	}

}
