package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawTrafficData;

/**
 * Keeps the vehicles and tallies that start within [fromTime, toTime) and sets the station
 * start and end to those times.
 */
public class TrimFile implements RawTrafficDataOperator {
	public final long fromTime;
	public final long toTime;

	public TrimFile(long fromTime, long toTime) {
		this.fromTime = fromTime;
		this.toTime = toTime;
	}

	private boolean outside(long time) {
		return time < fromTime || time >= toTime;
	}

	@Override
	public void operate(RawTrafficData data) throws Exception {
		data.observations().removeIf(v -> outside(v.getTime()));
		data.tallies().removeIf(t -> outside(t.getTime()));
		data.monitoringevents().removeIf(m -> outside(m.getTime()));
		data.header.S.SR.set(fromTime, toTime);
	}
}
