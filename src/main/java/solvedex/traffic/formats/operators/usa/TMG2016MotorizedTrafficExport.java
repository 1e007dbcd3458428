package solvedex.traffic.formats.operators.usa;

import solvedex.domod.FHWATMGConstants;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.operators.RawTrafficDataOperator;

import java.io.File;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes FHWA Traffic Monitoring Guide motorized records, one line per channel and day (VOL) or
 * per channel and hour (CLA), from the tallies or else from the vehicles.
 * <pre>
 * VOL: 1 type '3' | 2-3 FIPS state | 4-5 functional class | 6-11 station ID | 12 direction |
 *      13 lane | 14-15 year | 16-17 month | 18-19 day | 20 day of week (1 Sunday) |
 *      21-140 24 hourly volumes of 5 digits | 141 restrictions (0)
 * CLA: 1 type 'C' | 2-3 FIPS state | 4-9 station ID | 10 direction | 11 lane | year (2 digits
 *      in the 2001 layout, else 4) | month | day | hour | total volume and classes 1 to 13 of
 *      5 digits each
 * </pre>
 * Directions are 1 north to 8 northwest clockwise; lane 0 is all lanes together.
 */
public class TMG2016MotorizedTrafficExport implements RawTrafficDataOperator {
	public static final int CLASSES = 13;
	public final TMG2016MotorizedOptions options = new TMG2016MotorizedOptions();
	private File outputFile;

	/** Options shared by the TMG exports. */
	public static class TMG2016Options {
		public String stationID;
		/** FIPS state code; 0 takes the header's state code label. */
		public int stateCode;
		private File outputDir;

		public void setOutputDir(File dir) {
			this.outputDir = dir;
		}

		public File getOutputDir() {
			return outputDir;
		}

		/** The state code of the options, else the header's, else 0. */
		public int getStateCode(RawTrafficData data) {
			if (stateCode > 0) return stateCode;
			try {
				return Integer.parseInt(FHWATMGConstants.STATECODE.get(data.header).trim());
			} catch (Exception e) {
				return 0;
			}
		}
	}

	public static class TMG2016MotorizedOptions extends TMG2016Options {
		public TMG2016MotorizedOutputType outputType = TMG2016MotorizedOutputType.VOL;
		/** The 2001 layout, with two digit years. */
		public boolean use2001;
	}

	public File getOutputFile() {
		return outputFile;
	}

	@Override
	public void operate(RawTrafficData data) throws Exception {
		String station = options.stationID != null ? options.stationID : data.header.S.SI.getValue();
		outputFile = new File(options.getOutputDir(), station + "." + options.outputType.name() + ".txt");
		int state = options.getStateCode(data);
		// per channel, per hour: [0] total, [1..13] classes
		Map<Integer, TreeMap<Long, long[]>> hours = countHours(data);
		try (PrintWriter out = new PrintWriter(outputFile)) {
			for (ChannelData cd : data.header.S.getAllChannels()) {
				TreeMap<Long, long[]> ch = hours.get(cd.getChannelID());
				if (ch == null) continue;
				String dirLane = Integer.toString(Math.max(0, cd.to1.getDir().getCode())) + Math.max(0, Math.min(9, cd.to1.lane.getCode()));
				if (options.outputType == TMG2016MotorizedOutputType.VOL) printVOL(out, state, fclass(data), station, dirLane, ch);
				else printCLA(out, state, station, dirLane, ch);
			}
		}
	}

	private void printVOL(PrintWriter out, int state, int fclass, String station, String dirLane, TreeMap<Long, long[]> ch) {
		TreeMap<Long, long[]> days = new TreeMap<>();
		for (Map.Entry<Long, long[]> e : ch.entrySet()) {
			long day = TallyDurationEnum.day.trim(e.getKey()).getTimeInMillis();
			days.computeIfAbsent(day, k -> new long[24])[RawFmtUtils.getHour(e.getKey())] += e.getValue()[0];
		}
		for (Map.Entry<Long, long[]> e : days.entrySet()) {
			GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(e.getKey());
			StringBuilder sb = new StringBuilder().append('3').append(num(state, 2)).append(num(fclass, 2)).append(id(station)).append(dirLane);
			sb.append(date(gc, 2)).append(gc.get(Calendar.DAY_OF_WEEK));
			for (long v : e.getValue()) sb.append(num(v, 5));
			out.println(sb.append('0'));
		}
	}

	private void printCLA(PrintWriter out, int state, String station, String dirLane, TreeMap<Long, long[]> ch) {
		for (Map.Entry<Long, long[]> e : ch.entrySet()) {
			GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(e.getKey());
			StringBuilder sb = new StringBuilder().append('C').append(num(state, 2)).append(id(station)).append(dirLane);
			sb.append(date(gc, options.use2001 ? 2 : 4)).append(num(gc.get(Calendar.HOUR_OF_DAY), 2));
			for (long v : e.getValue()) sb.append(num(v, 5));
			out.println(sb);
		}
	}

	/** Counts per channel and hour start: the total, then classes 1 to 13. */
	static Map<Integer, TreeMap<Long, long[]>> countHours(RawTrafficData data) {
		Map<Integer, TreeMap<Long, long[]>> result = new TreeMap<>();
		if (data.numberOfTallies() > 0) {
			for (VehicleTallyRec t : data.tallies()) {
				long[] c = hour(result, t.channelID, t.getTime());
				c[0] += t.trafficmonitoring.totalMotorized;
				for (int vc = 1; vc <= CLASSES && vc < t.countsVehType.length; vc++) c[vc] += t.countsVehType.getInt(vc);
			}
		} else {
			for (VehicleRec v : data.observations()) {
				long[] c = hour(result, v.channelID, v.getTime());
				c[0]++;
				if (v.getTCValue() >= 1 && v.getTCValue() <= CLASSES) c[v.getTCValue()]++;
			}
		}
		return result;
	}

	private static long[] hour(Map<Integer, TreeMap<Long, long[]>> counts, int channelID, long time) {
		long hour = TallyDurationEnum.hr.trim(time).getTimeInMillis();
		return counts.computeIfAbsent(channelID, k -> new TreeMap<>()).computeIfAbsent(hour, k -> new long[CLASSES + 1]);
	}

	/** The functional class from the station's path class label, 0 when it is not a number. */
	private static int fclass(RawTrafficData data) {
		try {
			return Integer.parseInt(data.header.S.SL.getStationLabel(StationLabelElementField.pathclass).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** Year (2 or 4 digits), month and day. */
	static String date(GregorianCalendar gc, int yearDigits) {
		return num(gc.get(Calendar.YEAR) % (yearDigits == 2 ? 100 : 10000), yearDigits) + num(gc.get(Calendar.MONTH) + 1, 2) + num(gc.get(Calendar.DATE), 2);
	}

	/** Zero padded to the width; larger values are capped at all nines. */
	static String num(long value, int width) {
		long max = (long) Math.pow(10, width) - 1;
		String s = Long.toString(Math.max(0, Math.min(max, value)));
		return "0".repeat(width - s.length()) + s;
	}

	/** The station ID in six characters: zero padded when numeric, else space padded or cut. */
	static String id(String station) {
		String s = station != null ? station.trim() : "";
		if (s.matches("\\d{1,6}")) return num(Long.parseLong(s), 6);
		return s.length() >= 6 ? s.substring(0, 6) : s + " ".repeat(6 - s.length());
	}
}
