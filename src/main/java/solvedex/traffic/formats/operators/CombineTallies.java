package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Adds up the tallies of each channel that start in the same period, so every channel has one
 * tally per period.
 */
public class CombineTallies implements RawTrafficDataOperator {

	@Override
	public void operate(RawTrafficData data) throws Exception {
		combine(data, data.header.T.TD);
	}

	/** Replaces the tallies by their sums per channel and period of the given duration. */
	public static void combine(RawTrafficData data, TallyDurationEnum TD) throws Exception {
		data.header.T.TD = TD;
		Map<String, VehicleTallyRec> sums = new LinkedHashMap<>();
		for (VehicleTallyRec t : data.tallies()) {
			VehicleTallyRec sum = getOrCreate(data, sums, t.channelID, t.getTime());
			add(sum, t);
		}
		List<VehicleTallyRec> result = new ArrayList<>(sums.values());
		data.clearTallies();
		data.addTallies(result);
		data.sortTallies();
	}

	/** The tally of the channel for the period holding the time, created when missing. */
	static VehicleTallyRec getOrCreate(RawTrafficData data, Map<String, VehicleTallyRec> tallies, int channelID, long time) throws Exception {
		TallyDurationEnum TD = data.header.T.TD;
		long start = TD.trim(time).getTimeInMillis();
		String key = channelID + ":" + start;
		VehicleTallyRec result = tallies.get(key);
		if (result == null) {
			long hour = TallyDurationEnum.hr.trim(start).getTimeInMillis();
			int periodID = TD.periodsPerHour() > 1 ? TD.getHourlySubPeriod(RawFmtUtils.getMinute(start)) : 0;
			result = data.header.T.create(channelID, periodID, TD.periodsPerHour() > 1 ? hour : start);
			tallies.put(key, result);
		}
		return result;
	}

	/** Adds the counts of src to target; the average speed is weighted by motorized vehicles. */
	public static void add(VehicleTallyRec target, VehicleTallyRec src) {
		long n1 = target.trafficmonitoring.totalMotorized, n2 = src.trafficmonitoring.totalMotorized;
		if (n1 + n2 > 0) target.trafficmonitoring.averageSpeedKph = (target.trafficmonitoring.averageSpeedKph * n1 + src.trafficmonitoring.averageSpeedKph * n2) / (n1 + n2);
		target.trafficmonitoring.addToTotals(src.trafficmonitoring);
		for (int i = 0; i < src.countsVehType.length; i++) target.countsVehType.add(i, src.countsVehType.getDouble(i));
		for (int i = 0; i < src.countsVehLength.length; i++) target.countsVehLength.add(i, src.countsVehLength.getDouble(i));
		if (target.countsSpeed.length < src.countsSpeed.length) target.countsSpeed = Arrays.copyOf(target.countsSpeed, src.countsSpeed.length);
		for (int i = 0; i < src.countsSpeed.length; i++) target.countsSpeed[i] += src.countsSpeed[i];
		src.userdefined.forEach((id, v) -> {
			Number t = target.userdefined.get(id);
			target.userdefined.setValue(id, t != null ? t.doubleValue() + v.doubleValue() : v);
		});
	}
}
