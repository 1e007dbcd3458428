package solvedex.formats.reports.numeric;

import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;

/**
 * Average motorized vehicles in each hour of the day, one series per day of the week, Sunday
 * first.
 */
public class dow_motorized_hod extends AbstractPVRReport {

	/**
	 * Hourly counts summed by day of week (Sunday 0) and hour of day, with the number of hours
	 * summed.
	 */
	public static class DOW_HOD {
		public final double[][] sums = new double[7][24];
		public final int[][] hours = new int[7][24];

		public void add(long hourStart, double count) {
			int d = RawFmtUtils.getDOW(hourStart) - 1, h = RawFmtUtils.getHour(hourStart);
			sums[d][h] += count;
			hours[d][h]++;
		}

		/** Average count in the hour on that day of week, null when no such hour is covered. */
		public Double getAverage(int dowSunEq0, int hod) {
			return hours[dowSunEq0][hod] == 0 ? null : sums[dowSunEq0][hod] / hours[dowSunEq0][hod];
		}

		/** Average count in the hour over all days, 0 when no such hour is covered. */
		public double getHourlyAverageValue(int hod) {
			double sum = 0;
			int n = 0;
			for (int d = 0; d < 7; d++) {
				sum += sums[d][hod];
				n += hours[d][hod];
			}
			return n == 0 ? 0 : sum / n;
		}

		public boolean isCovered(int dowSunEq0) {
			for (int h = 0; h < 24; h++)
				if (hours[dowSunEq0][h] > 0)
					return true;
			return false;
		}
	}

	public DOW_HOD createDOW_HOD(RawTrafficDataFilename fileName, RawTrafficData data) {
		return NumericReportHelper.HourlyCounts.load(data, filter).toDOW_HOD(null);
	}

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
		DOW_HOD dh = createDOW_HOD(fileName, data);
		String[] ids = new String[7];
		for (int d = 0; d < 7; d++)
			ids[d] = AxisFactory.DOW_LABELS[d].toLowerCase();
		NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), AxisFactory.createHODAxis(), WKAxisFieldEnum.motorized,
				new NumericReportHelper.SimpleSeriesData(WKAxisFieldEnum.dow.title, ids, AxisFactory.DOW_LABELS));
		for (int d = 0; d < 7; d++)
			for (int h = 0; h < 24; h++) {
				Double v = dh.getAverage(d, h);
				if (v != null)
					result.setValue(d, h, v);
			}
		return result;
	}
}
