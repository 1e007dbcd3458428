package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleRec;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one observation per visit of a vehicle: a repeat sighting of the same MAC address on the
 * same channel within the gap of the sighting before it is dropped.
 */
public class CondenseMultipleVehicleObservations implements RawTrafficDataOperator {
	public long maxGapMSecs = 5 * 60 * 1000L;

	@Override
	public void operate(RawTrafficData data) throws Exception {
		data.sortObservations();
		Map<String, Long> lastSeen = new HashMap<>();
		data.observations().removeIf((VehicleRec v) -> {
			Long last = lastSeen.put(v.channelID + ":" + v.mac, v.getTime());
			return last != null && v.getTime() - last <= maxGapMSecs;
		});
	}
}
