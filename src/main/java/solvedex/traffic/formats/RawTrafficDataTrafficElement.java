package solvedex.traffic.formats;

/**
 * Base of the body records of a traffic data file (observations such as vehicles, tallies,
 * monitoring events): the channel they belong to and their time.
 */
public abstract class RawTrafficDataTrafficElement implements TimedObject {
	public int channelID;
	public long time;

	@Override
	public long getTime() {
		return time;
	}
}
