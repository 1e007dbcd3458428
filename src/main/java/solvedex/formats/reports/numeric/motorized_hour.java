/*
 * Builds a time series of motorized counts. The hourly counts are loaded through the report filter
 * and summed into periods by a mapping from hour start to period start. An axis of the given
 * duration is built from the summed periods, and each sum is placed at its interval. Subclasses
 * reuse create with a coarser duration and mapping, as the daily report does with day starts.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisTimeData;
import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyDurationEnum;

import java.util.Map;
import java.util.TreeMap;
import java.util.function.LongUnaryOperator;

/**
 * Motorized vehicles in each hour, all channels together.
 */
public class motorized_hour extends AbstractPVRReport {

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
		return create(fileName, data, TallyDurationEnum.hr, h -> h);
	}

	/** The counts summed into periods of one duration; periodOf maps an hour start to its period. */
	protected NumericReportData create(RawTrafficDataFilename fileName, RawTrafficData data, TallyDurationEnum TD, LongUnaryOperator periodOf) {
		TreeMap<Long, Double> sums = NumericReportHelper.HourlyCounts.load(data, filter).sum(null, periodOf);
		AxisTimeData x = TimeStampedAxisInformation.createAxis(sums, TD);
		NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), x, WKAxisFieldEnum.motorized.name(), WKAxisFieldEnum.motorized.title);
		for (Map.Entry<Long, Double> e : sums.entrySet()) {
			Integer i = x.getIndexOfTime(e.getKey());
			// A period for which the axis has no interval is skipped rather than written.
			if (i != null)
				result.setValue(0, i, e.getValue());
		}
		return result;
	}
}
