package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TallyRecordsDef;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Replaces the tallies by hourly tallies counted from the vehicles: motorized vehicles, axles,
 * average speed and the class (TC) and length class (TL) bins. Every channel gets a tally for
 * every hour of the station period, so hours without traffic count zero.
 */
public class RebuildHourlyTalliesFromVehicles implements RawTrafficDataOperator {

	@Override
	public void operate(RawTrafficData data) throws Exception {
		TallyRecordsDef T = data.header.T;
		T.TD = TallyDurationEnum.hr;
		T.TF.addField(TrafficMonitoringTallyFieldNamespace.motorized);
		T.TF.addField(TrafficMonitoringTallyFieldNamespace.axles);
		T.TF.addField(TrafficMonitoringTallyFieldNamespace.speeda);
		for (VehicleRec v : data.observations()) {
			if (T.TC.isRecording() && v.getTCValue() > T.TC.HighestClassID) T.TC.HighestClassID = v.getTCValue();
			if (T.TL.isRecording() && v.otherClassifications.vclassLength > T.TL.HighestClassID) T.TL.HighestClassID = v.otherClassifications.vclassLength;
		}
		data.clearTallies();
		Map<String, VehicleTallyRec> tallies = new LinkedHashMap<>();
		long[] range = getRange(data);
		if (range != null) {
			for (ChannelData cd : data.header.S.getAllChannels()) {
				for (long h = range[0]; h < range[1]; h += RawFmtUtils.MSEC_IN_HOUR) CombineTallies.getOrCreate(data, tallies, cd.getChannelID(), h);
			}
		}
		Map<VehicleTallyRec, double[]> speeds = new LinkedHashMap<>();
		for (VehicleRec v : data.observations()) {
			VehicleTallyRec t = CombineTallies.getOrCreate(data, tallies, v.channelID, v.getTime());
			t.trafficmonitoring.totalMotorized++;
			t.trafficmonitoring.totalAxles += v.naxles();
			if (v.speedKph > 0) {
				double[] s = speeds.computeIfAbsent(t, k -> new double[2]);
				s[0] += v.speedKph;
				s[1]++;
			}
			if (T.TC.isRecording() && v.getTCValue() >= 0) t.countsVehType.add(v.getTCValue(), 1);
			if (T.TL.isRecording() && v.otherClassifications.vclassLength >= 0) t.countsVehLength.add(v.otherClassifications.vclassLength, 1);
		}
		speeds.forEach((t, s) -> t.trafficmonitoring.averageSpeedKph = s[0] / s[1]);
		data.addTallies(tallies.values());
		data.sortTallies();
	}

	/** Start of the first hour and end of the last hour of the station period, or of the vehicles. */
	private static long[] getRange(RawTrafficData data) {
		long start = data.header.S.SR.getStartTime(), end = data.header.S.SR.getEndTime();
		if (start <= 0 || end <= start) {
			if (data.numberOfObservations() == 0) return null;
			start = Long.MAX_VALUE;
			end = Long.MIN_VALUE;
			for (VehicleRec v : data.observations()) {
				start = Math.min(start, v.getTime());
				end = Math.max(end, v.getTime() + 1);
			}
		}
		long first = TallyDurationEnum.hr.trim(start).getTimeInMillis();
		return new long[] { first, end };
	}
}
