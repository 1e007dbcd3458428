/*
 * Averages the hourly motorized counts by hour of day, with one series per direction of travel.
 * The hourly counts are loaded using the report's filter.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;


/**
 * Average motorized vehicles in each hour of the day, one series per direction of travel.
 */
public class dirto_motorized_hod extends AbstractPVRReport {

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
		NumericReportHelper.SeriesComputerByDirection series = new NumericReportHelper.SeriesComputerByDirection();
		series.init(data.header);
		NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), AxisFactory.createHODAxis(), WKAxisFieldEnum.motorized, series);
		NumericReportHelper.HourlyCounts counts = NumericReportHelper.HourlyCounts.load(data, filter);
		for (int s = 0; s < result.numberOfSeries(); s++) {
			// Builds the day-of-week by hour table from this direction's channels only, then reads
			// its average for each of the 24 hours.
			dow_motorized_hod.DOW_HOD dh = counts.toDOW_HOD(series.getChannels(s));
			for (int h = 0; h < 24; h++)
				result.setValue(s, h, dh.getHourlyAverageValue(h));
		}
		return result;
	}
}
