/*
 * Turns a per-frame boolean flag, read at a fixed index of conditionEvents, into edge events: red
 * when it goes from false to true, green when it goes from true to false, and none otherwise. The
 * previous object is kept between calls, so objects must be passed in frame order.
 */
package solvedex.tupiai.signals;

import solvedex.tupiai.trajectory.DetectedObjectPlusAnalysis;
import solvedex.tupiai.vrmodel.TrafficSignalEnum;

import java.util.function.Function;

public class TrafficSignalDetectStateChange implements Function<DetectedObjectPlusAnalysis, TrafficSignalEnum> {

	private DetectedObjectPlusAnalysis lastValue;
	private final int index;

	/**
	 * 
	 * @param index
	 *            index of the condition event to watch
	 */
	TrafficSignalDetectStateChange(int index) {
		this.index = index;
	}

	@Override
	public TrafficSignalEnum apply(DetectedObjectPlusAnalysis t) {
		try {
			if (t.conditionEvents[index]) {
				if (lastValue == null)
					return TrafficSignalEnum.none;
				if (lastValue.conditionEvents[index] != false)
					return TrafficSignalEnum.none;
				// Traffic signal is red
				return TrafficSignalEnum.red;
			}
			if (lastValue == null)
				return TrafficSignalEnum.none;
			if (lastValue.conditionEvents[index] != true)
				return TrafficSignalEnum.none;
			// Traffic signal is green
			return TrafficSignalEnum.green;
		} finally {
			// Runs on every return path, so even a first call, which yields none, sets the frame
			// used for the next comparison.
			lastValue = t;
		}
	}
}
