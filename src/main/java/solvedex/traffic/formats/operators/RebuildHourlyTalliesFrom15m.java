package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.TallyDurationEnum;

/**
 * Replaces 15 minute (or other sub-hour) tallies by their hourly sums.
 */
public class RebuildHourlyTalliesFrom15m implements RawTrafficDataOperator {

	@Override
	public void operate(RawTrafficData data) throws Exception {
		CombineTallies.combine(data, TallyDurationEnum.hr);
	}
}
