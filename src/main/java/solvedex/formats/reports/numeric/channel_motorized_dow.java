package solvedex.formats.reports.numeric;

import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleRec;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Average daily motorized volume on each day of the week (Sunday first), one series per channel.
 */
public class channel_motorized_dow extends AbstractPVRReport {

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
		NumericReportHelper.SeriesComputerByChannel series = new NumericReportHelper.SeriesComputerByChannel();
		series.init(data.header);
		NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), AxisFactory.createDOWAxis(), WKAxisFieldEnum.motorized, series);
		NumericReportHelper.HourlyCounts counts = NumericReportHelper.HourlyCounts.load(data, filter);
		for (ChannelData cd : data.header.S.getAllChannels()) {
			_dayresult[] days = averageDays(counts.toDOW_HOD(Collections.singleton(cd.getChannelID())));
			for (int d = 0; d < 7; d++)
				if (days[d] != null)
					result.setValue(series.getSeriesID(cd.getChannelID()), d, days[d].getTotal());
		}
		return result;
	}

	/** The average day of each day of the week, null for days the data does not cover. */
	static _dayresult[] averageDays(dow_motorized_hod.DOW_HOD dh) {
		_dayresult[] result = new _dayresult[7];
		for (int d = 0; d < 7; d++)
			if (dh.isCovered(d)) {
				result[d] = new _dayresult();
				for (int h = 0; h < 24; h++) {
					Double v = dh.getAverage(d, h);
					result[d].hourly[h] = v != null ? v : 0;
				}
			}
		return result;
	}

	/**
	 * The volumes of each direction: average days by day of week, totals and the average daily
	 * traffic. Null when the data has nothing to count.
	 */
	public static channel_motorized_dow_result compute(RawTrafficDataFilename fileName, RawTrafficData data, Predicate<VehicleRec> filter) {
		NumericReportHelper.HourlyCounts counts = NumericReportHelper.HourlyCounts.load(data, filter);
		if (counts.isEmpty())
			return null;
		return new channel_motorized_dow_result(fileName.getStationID(), counts,
				NumericReportHelper.channelsOfDirection(data.header, true), NumericReportHelper.channelsOfDirection(data.header, false));
	}

	/** Hourly volumes of an average day. */
	public static class _dayresult {
		public final double[] hourly = new double[24];
		/** false for a day the data does not cover: its totals are null */
		boolean covered = true;

		public Double getTotal() {
			return getTotal(0, 24);
		}

		/** The volume from the start of one hour to the start of another, e.g. 7 to 10 for 7:00 to 10:00. */
		public Double getTotal(int fromHour, int toHour) {
			if (!covered)
				return null;
			double result = 0;
			for (int h = fromHour; h < toHour; h++)
				result += hourly[h];
			return result;
		}
	}

	/** Vehicles counted on weekdays or weekend days, and the hours counted. */
	public static class TotalForDirectionResult {
		public int count;
		public int hours;
	}

	public static class channel_motorized_dow_result {
		public final String stationID;
		private final NumericReportHelper.HourlyCounts counts;
		private final Set<Integer> northOrEast, southOrWest;
		private final _dayresult[] daysNE, daysSW;

		channel_motorized_dow_result(String stationID, NumericReportHelper.HourlyCounts counts, Set<Integer> northOrEast, Set<Integer> southOrWest) {
			this.stationID = stationID;
			this.counts = counts;
			this.northOrEast = northOrEast;
			this.southOrWest = southOrWest;
			this.daysNE = averageDays(counts.toDOW_HOD(northOrEast));
			this.daysSW = averageDays(counts.toDOW_HOD(southOrWest));
		}

		/** The average day of that day of week (Sunday 0) in one direction; its totals are null when not covered. */
		public _dayresult getAvgDayForDirection(boolean NorE, int dowSunEq0) {
			_dayresult result = (NorE ? daysNE : daysSW)[dowSunEq0];
			if (result == null) {
				result = new _dayresult();
				result.covered = false;
			}
			return result;
		}

		/** The average of the covered days of the week in one direction. */
		public _dayresult getAvgWeekForDirection(boolean NorE) {
			_dayresult result = new _dayresult();
			int n = 0;
			for (_dayresult d : NorE ? daysNE : daysSW)
				if (d != null) {
					n++;
					for (int h = 0; h < 24; h++)
						result.hourly[h] += d.hourly[h];
				}
			for (int h = 0; h < 24 && n > 0; h++)
				result.hourly[h] /= n;
			return result;
		}

		/** Vehicles and hours counted in one direction on weekdays (Monday to Friday) or weekends. */
		public TotalForDirectionResult getTotalForDirection(boolean NorE, boolean weekday) {
			TotalForDirectionResult result = new TotalForDirectionResult();
			for (Map.Entry<Long, Double> e : counts.sum(NorE ? northOrEast : southOrWest, h -> h).entrySet()) {
				int dow = RawFmtUtils.getDOW(e.getKey());
				boolean isWeekday = dow >= 2 && dow <= 6;
				if (isWeekday == weekday) {
					result.count += (int) Math.round(e.getValue());
					result.hours++;
				}
			}
			return result;
		}

		/** Average daily traffic of all channels: the vehicles counted per 24 hours counted. */
		public Double getADT() {
			double total = 0;
			int hours = 0;
			for (double v : counts.sum(null, h -> h).values()) {
				total += v;
				hours++;
			}
			return hours == 0 ? null : 24 * total / hours;
		}
	}
}
