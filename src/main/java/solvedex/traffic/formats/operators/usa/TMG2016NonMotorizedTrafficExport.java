/*
 * Counts pedestrians and bicycles per channel and period into two-slot arrays, slot 0 for
 * pedestrians and slot 1 for bicycles. It then writes the N records to station.VNM in the output
 * directory. Tallies set the period from the tally duration, replaced by one hour when it is not
 * within 1 to 60 minutes; vehicles use 15 minutes. Pedestrian and bicycle membership comes from
 * the header's well-known classification system. Without a system every vehicle is a pedestrian,
 * and no bicycle lines are written.
 */
package solvedex.traffic.formats.operators.usa;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.SpecialClassificationCounter;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.WKClassificationSystemName;
import solvedex.traffic.formats.WKTypeClass;
import solvedex.traffic.formats.operators.RawTrafficDataOperator;

import java.io.File;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes FHWA Traffic Monitoring Guide non-motorized count records, one line per channel, count
 * period and mode of travel (1 pedestrian, 2 bicycle):
 * <pre>
 * 1 type 'N' | 2-3 FIPS state | 4-18 station ID | 19 direction | 20 mode | 21-24 year |
 * 25-26 month | 27-28 day | 29-32 start time HHMM | 33-34 interval minutes | 35-39 count
 * </pre>
 * Tallies give pedestrians and the bicycle class bins; vehicles count in 15 minute periods by
 * their class, and all count as pedestrians when the class system is not known.
 */
public class TMG2016NonMotorizedTrafficExport implements RawTrafficDataOperator {
	public final TMG2016MotorizedTrafficExport.TMG2016Options options = new TMG2016MotorizedTrafficExport.TMG2016Options();
	/**
	 * Set by operate and null before it runs.
	 */
	private File outputFile;

	public File getOutputFile() {
		return outputFile;
	}

	@Override
	public void operate(RawTrafficData data) throws Exception {
		String station = options.stationID != null ? options.stationID : data.header.S.SI.getValue();
		outputFile = new File(options.getOutputDir(), station + ".VNM");
		WKClassificationSystemName wk = data.header.T.TC.WKID;
		// Either counter is null when no system is known; tallies then add only totalPedestrians.
		SpecialClassificationCounter ped = wk != null ? wk.getWKTypeClassifier(WKTypeClass.pedestrian) : null;
		SpecialClassificationCounter bike = wk != null ? wk.getWKTypeClassifier(WKTypeClass.bicycle) : null;
		TallyDurationEnum period = TallyDurationEnum.m15;
		Map<Integer, TreeMap<Long, long[]>> counts = new TreeMap<>();
		if (data.numberOfTallies() > 0) {
			// E.g. 15 minute tallies keep 15; a duration of 0 or over 60 minutes is binned hourly.
			period = data.header.T.TD.minutes > 0 && data.header.T.TD.minutes <= 60 ? data.header.T.TD : TallyDurationEnum.hr;
			for (VehicleTallyRec t : data.tallies()) {
				long[] c = get(counts, t.channelID, period.trim(t.getTime()).getTimeInMillis());
				c[0] += t.trafficmonitoring.totalPedestrians;
				for (int vc = 0; vc < t.countsVehType.length; vc++) {
					// The pedestrian test comes first, so a class counted by both counters goes to
					// pedestrians only.
					if (ped != null && ped.isCounted(vc)) c[0] += t.countsVehType.getInt(vc);
					else if (bike != null && bike.isCounted(vc)) c[1] += t.countsVehType.getInt(vc);
				}
			}
		} else {
			for (VehicleRec v : data.observations()) {
				long[] c = get(counts, v.channelID, period.trim(v.getTime()).getTimeInMillis());
				// The period array is created before the test, so a period holding only vehicles
				// of neither kind is still written with zero counts.
				if (wk == null || (ped != null && ped.isCounted(v.getTCValue()))) c[0]++;
				else if (bike != null && bike.isCounted(v.getTCValue())) c[1]++;
			}
		}
		int state = options.getStateCode(data);
		// The station ID is space padded or cut to exactly 15 characters for positions 4 to 18.
		String id = station.length() >= 15 ? station.substring(0, 15) : station + " ".repeat(15 - station.length());
		try (PrintWriter out = new PrintWriter(outputFile)) {
			for (ChannelData cd : data.header.S.getAllChannels()) {
				TreeMap<Long, long[]> ch = counts.get(cd.getChannelID());
				if (ch == null) continue;
				for (Map.Entry<Long, long[]> e : ch.entrySet()) {
					GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(e.getKey());
					for (int mode = 0; mode < 2; mode++) {
						// Bicycle lines are written only when a bicycle counter exists.
						if (mode == 1 && bike == null) continue;
						StringBuilder sb = new StringBuilder().append('N').append(TMG2016MotorizedTrafficExport.num(state, 2)).append(id);
						// A negative direction code becomes 0; the mode is the slot plus one, so 1
						// is pedestrian and 2 is bicycle.
						sb.append(Math.max(0, cd.to1.getDir().getCode())).append(mode + 1).append(TMG2016MotorizedTrafficExport.date(gc, 4));
						// Start time as HHMM, e.g. 7:45 gives 7 × 100 + 45 = 745, written 0745.
						sb.append(TMG2016MotorizedTrafficExport.num(gc.get(Calendar.HOUR_OF_DAY) * 100 + gc.get(Calendar.MINUTE), 4));
						sb.append(TMG2016MotorizedTrafficExport.num(period.minutes, 2)).append(TMG2016MotorizedTrafficExport.num(e.getValue()[mode], 5));
						out.println(sb);
					}
				}
			}
		}
	}

	private static long[] get(Map<Integer, TreeMap<Long, long[]>> counts, int channelID, long time) {
		return counts.computeIfAbsent(channelID, k -> new TreeMap<>()).computeIfAbsent(time, k -> new long[2]);
	}
}
