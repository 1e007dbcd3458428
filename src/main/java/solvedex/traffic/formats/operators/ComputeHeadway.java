package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets each vehicle's headway: the seconds since the previous vehicle in the same channel, 0 for
 * the first vehicle of a channel.
 */
public class ComputeHeadway implements RawTrafficDataOperator {

	@Override
	public void operate(RawTrafficData data) throws Exception {
		data.header.VV.addField(VehicleFieldsEnum.headway);
		Map<Integer, Long> previous = new HashMap<>();
		for (VehicleRec v : data.observations()) {
			Long p = previous.put(v.channelID, v.getTime());
			v.headwaySec = p != null ? (v.getTime() - p) / 1000d : 0;
		}
	}
}
