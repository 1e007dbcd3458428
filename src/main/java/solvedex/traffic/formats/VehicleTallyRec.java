package solvedex.traffic.formats;

public class VehicleTallyRec implements TimedObject {
	public int channelID;
	public long time;
	@Override public long getTime() { return time; }
}
