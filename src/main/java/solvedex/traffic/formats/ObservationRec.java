package solvedex.traffic.formats;

/** An observation body record (e.g. a vehicle) on one channel at one time. */
public abstract class ObservationRec extends RawTrafficDataTrafficElement {

	/** Shifts the record in time by the given milliseconds. */
	public void addTime(long msecs) { this.time += msecs; }
}
