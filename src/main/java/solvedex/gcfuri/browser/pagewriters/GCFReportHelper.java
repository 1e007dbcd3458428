package solvedex.gcfuri.browser.pagewriters;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/**
 * Makes the numeric report shown for a count file: the vehicles counted in each hour.
 */
public class GCFReportHelper {
	private final File workDir;

	/**
	 * @param workDir the directory of the files reported on
	 */
	public GCFReportHelper(File workDir) {
		this.workDir = workDir;
	}

	public File getWorkDir() {
		return workDir;
	}

	/** Vehicles per hour; the hour is its start in milliseconds */
	public static class AllData {
		public final TreeMap<Long, Double> vehiclesPerHour = new TreeMap<>();

		void add(long time, double count) {
			vehiclesPerHour.merge(time - Math.floorMod(time, 3600000L), count, Double::sum);
		}

		/** a header line, then one "yyyy-MM-dd HH:mm,count" line per hour */
		public List<String> toStrings() {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			List<String> result = new ArrayList<>();
			result.add("hour,vehicles\n");
			vehiclesPerHour.forEach((t, c) -> result.add(f.format(new Date(t)) + "," + Math.round(c) + "\n"));
			return result;
		}
	}

	/**
	 * @return the hourly counts of the vehicles and tallies of the file, or null when it holds
	 *         neither
	 */
	public AllData createNumericReportData(File gcf) throws Exception {
		RawTrafficData data = RawTrafficDataFileTXTDecoder.loadFromFile(gcf, true);
		AllData result = new AllData();
		for (VehicleRec v : data.observations()) result.add(v.getTime(), 1);
		for (VehicleTallyRec t : data.tallies()) result.add(t.getTime(), java.util.Arrays.stream(t.countsVehType.asDouble()).sum());
		return result.vehiclesPerHour.isEmpty() ? null : result;
	}
}
