package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisTimeData;
import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyDurationEnum;

/**
 * Motorized vehicles in each day, all channels together.
 */
public class motorized_date extends motorized_hour {

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
		return create(fileName, data, TallyDurationEnum.day, NumericReportHelper::dayStart);
	}

	/**
	 * Average daily motorized volume by month and day of week, from the whole days of the data: one
	 * series per day of week over the months; or, with expandToYear set, one value for each day of
	 * that year, taken from its month and day of week.
	 */
	public static class dow_aadt_month_fromHoursImpl extends AbstractPVRReport {
		/** 0 for the table by month; a year for the daily series of that year. */
		public int expandToYear;

		@Override
		public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
			Double[][] avg = NumericReportHelper.HourlyCounts.load(data, filter).averageDayByMonthAndDOW(null);
			if (expandToYear > 0) {
				long start = RawFmtUtils.newGregorianCalendar(expandToYear, 0, 1, 0).getTimeInMillis();
				long end = RawFmtUtils.newGregorianCalendar(expandToYear + 1, 0, 1, 0).getTimeInMillis();
				AxisTimeData x = AxisTimeData.create(TallyDurationEnum.day, start, end, WKAxisFieldEnum.date.title, WKAxisFieldEnum.date.scale);
				NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), x, "aadt", "Average Daily Traffic");
				for (int i = 0; i < x.numberOfIntervals(); i++) {
					long t = x.getTime(i).getTime();
					Double v = avg[RawFmtUtils.getMonth(t)][RawFmtUtils.getDOW(t) - 1];
					if (v != null)
						result.setValue(0, i, v);
				}
				return result;
			}
			return dow_aadtdf_month.byDOW(getKey(), fileName.getStationID(), avg, WKAxisFieldEnum.aadt);
		}
	}
}
