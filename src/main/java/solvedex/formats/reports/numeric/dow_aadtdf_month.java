package solvedex.formats.reports.numeric;

import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;

/**
 * Day of week factors by month: the annual average daily traffic divided by the average daily
 * traffic of that day of week in that month, one series per day of week (Sunday first).
 */
public class dow_aadtdf_month extends AbstractPVRReport {

	/**
	 * Factors by month (January 0) and day of week (Sunday 0); null where the data had no such day.
	 */
	public static class AnnualFactorTable {
		public final Double[][] factors = new Double[12][7];

		public Double getFactor(int monthJanEq0, int dowSunEq0) {
			return factors[monthJanEq0][dowSunEq0];
		}
	}

	/**
	 * The factors of the counts of a file. AADT is taken as the average of the averages of each
	 * month and day of week that the data covers.
	 */
	public static AnnualFactorTable toFactorTable(RawTrafficData data) {
		Double[][] avg = NumericReportHelper.HourlyCounts.load(data, null).averageDayByMonthAndDOW(null);
		double sum = 0;
		int n = 0;
		for (Double[] month : avg)
			for (Double v : month)
				if (v != null) {
					sum += v;
					n++;
				}
		AnnualFactorTable result = new AnnualFactorTable();
		for (int m = 0; m < 12; m++)
			for (int d = 0; d < 7; d++)
				if (avg[m][d] != null && avg[m][d] > 0)
					result.factors[m][d] = (sum / n) / avg[m][d];
		return result;
	}

	/** A report of values by month and day of week, one series per day of week. */
	static NumericReportData byDOW(String key, String stationID, Double[][] byMonthAndDOW, WKAxisFieldEnum y) {
		String[] ids = new String[7];
		for (int d = 0; d < 7; d++)
			ids[d] = AxisFactory.DOW_LABELS[d].toLowerCase();
		NumericReportData result = new NumericReportData(key, stationID, AxisFactory.createMonthAxis(), y,
				new NumericReportHelper.SimpleSeriesData(WKAxisFieldEnum.dow.title, ids, AxisFactory.DOW_LABELS));
		for (int m = 0; m < 12; m++)
			for (int d = 0; d < 7; d++)
				if (byMonthAndDOW[m][d] != null)
					result.setValue(d, m, byMonthAndDOW[m][d]);
		return result;
	}

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
		return byDOW(getKey(), fileName.getStationID(), toFactorTable(data).factors, WKAxisFieldEnum.factor);
	}
}
