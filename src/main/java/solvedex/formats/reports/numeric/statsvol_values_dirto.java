/*
 * Computes peak-hour and daily volumes per direction. For the north/east channels, the south/west
 * channels and all channels, compute sums the hourly counts and tracks the busiest hour overall
 * and in each half of the day. It takes the same peaks over the average of each hour of day, and
 * scales the mean hour to 24 hours for ADT. doCreate runs this through the report filter and
 * writes the non-null values.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;

import java.util.Map;
import java.util.Set;

/**
 * Peak hour volumes and average daily traffic of each direction (series N_E, S_W) and of both
 * (NSEW); the X intervals are the StatCategory values.
 */
public class statsvol_values_dirto extends AbstractPVRReport {
	public static final String[] SERIES = { "N_E", "S_W", "NSEW" };

	/** The series of SERIES: north/east, south/west and both directions. */
	static NumericReportHelper.SimpleSeriesData createDirSeries() {
		return new NumericReportHelper.SimpleSeriesData(WKAxisFieldEnum.dirto.title, SERIES, new String[] { "North/East", "South/West", "All" });
	}

	/**
	 * Peak: the busiest hour counted; AvgPeak: the busiest hour of the average day; AM before noon,
	 * PM from noon; ADT: vehicles per 24 hours counted.
	 */
	public enum StatCategory {
		Peak, AMPeak, PMPeak, AvgPeak, AMAvgPeak, PMAvgPeak, ADT;
	}

	/** The values by direction (index of SERIES) and category; null where nothing was counted. */
	public static class LoadedVolResults {
		/**
		 * Rows follow SERIES and columns follow StatCategory ordinals. A row stays all null when
		 * its direction has no channels or when no counts were loaded.
		 */
		public final Double[][] values = new Double[SERIES.length][StatCategory.values().length];

		public Double get(int seriesID, StatCategory c) {
			return values[seriesID][c.ordinal()];
		}

		public Double getAMPeak() {
			return get(2, StatCategory.AMPeak);
		}

		public Double getPMPeak() {
			return get(2, StatCategory.PMPeak);
		}
	}

	public static LoadedVolResults compute(RawTrafficDataFilename fileName, RawTrafficData data) {
		// Passes null as the filter, where doCreate passes the report's filter.
		return compute(NumericReportHelper.HourlyCounts.load(data, null), data);
	}

	private static LoadedVolResults compute(NumericReportHelper.HourlyCounts counts, RawTrafficData data) {
		LoadedVolResults result = new LoadedVolResults();
		if (counts.isEmpty())
			return result;
		// true, false and null select the north/east, south/west and all channels, in SERIES
		// order.
		Boolean[] dirs = { true, false, null };
		for (int s = 0; s < dirs.length; s++) {
			Set<Integer> channels = NumericReportHelper.channelsOfDirection(data.header, dirs[s]);
			if (channels.isEmpty())
				continue;
			// Index 0 holds the overall peak, 1 the hours starting before noon and 2 the hours
			// from noon. Starting at 0 means a direction whose hours are all zero reports peaks of
			// 0.
			double[] peak = new double[3];
			double total = 0;
			int hours = 0;
			for (Map.Entry<Long, Double> e : counts.sum(channels, h -> h).entrySet()) {
				double v = e.getValue();
				int half = RawFmtUtils.getHour(e.getKey()) < 12 ? 1 : 2;
				peak[0] = Math.max(peak[0], v);
				peak[half] = Math.max(peak[half], v);
				total += v;
				hours++;
			}
			dow_motorized_hod.DOW_HOD dh = counts.toDOW_HOD(channels);
			double[] avgPeak = new double[3];
			for (int h = 0; h < 24; h++) {
				double v = dh.getHourlyAverageValue(h);
				avgPeak[0] = Math.max(avgPeak[0], v);
				// This uses the same AM/PM split as the counted peaks, but on each hour of day
				// averaged over all days, so an hour starting at 11:00 counts as AM and one
				// starting at 12:00 as PM.
				avgPeak[h < 12 ? 1 : 2] = Math.max(avgPeak[h < 12 ? 1 : 2], v);
			}
			Double[] r = result.values[s];
			r[StatCategory.Peak.ordinal()] = peak[0];
			r[StatCategory.AMPeak.ordinal()] = peak[1];
			r[StatCategory.PMPeak.ordinal()] = peak[2];
			r[StatCategory.AvgPeak.ordinal()] = avgPeak[0];
			r[StatCategory.AMAvgPeak.ordinal()] = avgPeak[1];
			r[StatCategory.PMAvgPeak.ordinal()] = avgPeak[2];
			// ADT scales the mean hourly count to a day: 1200 vehicles over 48 counted hours gives
			// 24 × 1200 / 48 = 600.
			r[StatCategory.ADT.ordinal()] = hours == 0 ? null : 24 * total / hours;
		}
		return result;
	}

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
		LoadedVolResults values = compute(NumericReportHelper.HourlyCounts.load(data, filter), data);
		StatCategory[] cats = StatCategory.values();
		String[] labels = new String[cats.length];
		for (int i = 0; i < cats.length; i++)
			labels[i] = cats[i].name();
		AxisNumericData x = AxisFactory.createNominalAxis(WKAxisFieldEnum.values.title, labels);
		NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), x, WKAxisFieldEnum.motorized, createDirSeries());
		for (int s = 0; s < SERIES.length; s++)
			for (int c = 0; c < cats.length; c++)
				if (values.values[s][c] != null)
					result.setValue(s, c, values.values[s][c]);
		return result;
	}
}
