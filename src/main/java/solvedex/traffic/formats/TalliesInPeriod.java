package solvedex.traffic.formats;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The tallies of all channels for one tally period. */
public class TalliesInPeriod implements TimedObject, Iterable<VehicleTallyRec> {
	private final List<VehicleTallyRec> tallies = new ArrayList<>();
	private long time = Long.MIN_VALUE;

	/** An empty period (periodID and timeAtHour as in TallyRecordsDef.create). */
	public static TalliesInPeriod create(TallyRecordsDef T, RawTrafficDataStation S, long timeAtHour, int periodID) {
		TalliesInPeriod result = new TalliesInPeriod();
		result.time = VehicleTallyRec.startOf(T.TD, periodID, timeAtHour);
		return result;
	}

	public void add(VehicleTallyRec tally) {
		if (tallies.isEmpty() && time == Long.MIN_VALUE) time = tally.getTime();
		tallies.add(tally);
	}

	@Override public long getTime() { return time; }

	/** Hour of day at the start of the period. */
	public int getHour() { return RawFmtUtils.getHour(time); }

	/** The tally of the channel, null when there is none. */
	public VehicleTallyRec getTallyRec(int channelID) {
		for (VehicleTallyRec t : tallies) {
			if (t.channelID == channelID) return t;
		}
		return null;
	}

	public boolean hasTallyRec(int channelID) {
		return getTallyRec(channelID) != null;
	}

	@Override
	public Iterator<VehicleTallyRec> iterator() {
		return tallies.iterator();
	}
}
