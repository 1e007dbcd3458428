package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleRec;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Keeps only free-flowing vehicles: those at least the separation time behind the previous
 * vehicle in the same channel. The first vehicle of each channel counts as free flowing.
 */
public class RemoveCongestedVehicles implements RawTrafficDataOperator {
	public final long separationMSecs;

	public RemoveCongestedVehicles(long separationMSecs) {
		this.separationMSecs = separationMSecs;
	}

	/** A stateful test for vehicles given in time order; true for free-flowing vehicles. */
	public Predicate<VehicleRec> createFilter(RawTrafficDataHeader header) {
		Map<Integer, Long> lastTime = new HashMap<>();
		return v -> {
			Long previous = lastTime.put(v.channelID, v.getTime());
			return previous == null || v.getTime() - previous >= separationMSecs;
		};
	}

	@Override
	public void operate(RawTrafficData data) throws Exception {
		data.sortObservations();
		Predicate<VehicleRec> freeFlowing = createFilter(data.header);
		data.observations().removeIf(freeFlowing.negate());
	}
}
