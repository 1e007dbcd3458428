package solvedex.traffic.formats;

public abstract class ObservationRec implements TimedObject {
	public int channelID;
	public long time;

	@Override public long getTime() { return time; }
}
