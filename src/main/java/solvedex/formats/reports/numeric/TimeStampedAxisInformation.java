package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisTimeData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.StationStartStop;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.NavigableMap;

/**
 * Builds time axes over the time range of a file: the survey range of its header when set,
 * otherwise the range of its records.
 */
public class TimeStampedAxisInformation {

	public static AxisTimeData create15MinAxis(RawTrafficData data) {
		return createAxis(data, TallyDurationEnum.m15);
	}

	public static AxisTimeData createDailyAxis(RawTrafficData data) {
		return createAxis(data, TallyDurationEnum.day);
	}

	public static AxisTimeData createDailyAxis(StationStartStop range) {
		return createAxis(range.getStartTime(), range.getEndTime(), TallyDurationEnum.day);
	}

	public static AxisTimeData createAxis(RawTrafficData data, TallyDurationEnum TD) {
		long[] range = getTimeRange(data);
		return createAxis(range[0], range[1], TD);
	}

	/** Whole periods from the one holding start to the one holding end. */
	public static AxisTimeData createAxis(long start, long end, TallyDurationEnum TD) {
		long first = trim(TD, start);
		WKAxisFieldEnum title = TD.ordinal() >= TallyDurationEnum.day.ordinal() ? WKAxisFieldEnum.date : WKAxisFieldEnum.time;
		return AxisTimeData.create(TD, first, Math.max(end, first + 1), title.title, title.scale);
	}

	/** Periods from the first key of the map to its last; no intervals for an empty map. */
	public static AxisTimeData createAxis(NavigableMap<Long, ?> periods, TallyDurationEnum TD) {
		if (periods.isEmpty())
			return new AxisTimeData(TD, 0, 0, WKAxisFieldEnum.time.title, WKAxisFieldEnum.time.scale);
		return createAxis(periods.firstKey(), periods.lastKey() + 1, TD);
	}

	/** Start of the period of duration TD holding the time. */
	public static long trim(TallyDurationEnum TD, long time) {
		return TD.trim(time).getTimeInMillis();
	}

	/** {start, end} of the data in milliseconds. */
	public static long[] getTimeRange(RawTrafficData data) {
		StationStartStop SR = data.header.S.SR;
		if (SR.isCompletelySet())
			return new long[] { SR.getStartTime(), SR.getEndTime() };
		long min = Long.MAX_VALUE, max = Long.MIN_VALUE;
		for (VehicleRec r : data.observations()) {
			min = Math.min(min, r.getTime());
			max = Math.max(max, r.getTime());
		}
		for (VehicleTallyRec r : data.tallies()) {
			min = Math.min(min, r.getTime());
			max = Math.max(max, r.getTime());
		}
		if (min > max)
			return new long[] { 0, 0 };
		return new long[] { min, max + 1 };
	}
}
