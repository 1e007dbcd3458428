package solvedex.traffic.formats;

/** The SR record: start and end time of the recording. */
public class StationStartStop {
	private long start, end;

	public long getStartTime() {
		return start;
	}

	public long getEndTime() {
		return end;
	}
}
