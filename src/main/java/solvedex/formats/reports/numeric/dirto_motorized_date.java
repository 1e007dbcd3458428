/*
 * Sums the hourly motorized counts into daily totals, with one series per direction of travel.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisTimeData;
import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyDurationEnum;

import java.util.Map;

/**
 * Motorized vehicles in each day, one series per direction of travel.
 */
public class dirto_motorized_date extends AbstractPVRReport {

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
		NumericReportHelper.SeriesComputerByDirection series = new NumericReportHelper.SeriesComputerByDirection();
		series.init(data.header);
		NumericReportHelper.HourlyCounts counts = NumericReportHelper.HourlyCounts.load(data, filter);
		// The axis takes its days from the daily sums of all channels together, so every day that
		// has any counts gets a slot.
		AxisTimeData x = TimeStampedAxisInformation.createAxis(counts.sum(null, NumericReportHelper::dayStart), TallyDurationEnum.day);
		NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), x, WKAxisFieldEnum.motorized, series);
		for (int s = 0; s < result.numberOfSeries(); s++) {
			// Each series sums only the channels of its own direction, grouped by the start of the
			// day.
			for (Map.Entry<Long, Double> e : counts.sum(series.getChannels(s), NumericReportHelper::dayStart).entrySet()) {
				// A day without a slot on the axis gives a null index and is dropped.
				Integer i = x.getIndexOfTime(e.getKey());
				if (i != null)
					result.setValue(s, i, e.getValue());
			}
		}
		return result;
	}
}
