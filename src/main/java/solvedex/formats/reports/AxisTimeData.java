package solvedex.formats.reports;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.TallyDurationEnum;

import java.util.Arrays;
import java.util.GregorianCalendar;

/**
 * Axis of consecutive time periods of one tally duration; each interval's value is its start time
 * in milliseconds.
 */
public class AxisTimeData extends XAxisData {
	private final TallyDurationEnum TD;
	private final long[] times;

	public AxisTimeData(TallyDurationEnum TD, long startTime, int numberOfIntervals, String title, DimensionScale scale) {
		super(title, scale);
		this.TD = TD;
		this.times = new long[numberOfIntervals];
		long t = startTime;
		for (int i = 0; i < numberOfIntervals; i++) {
			times[i] = t;
			t = next(TD, t);
		}
	}

	/**
	 * Axis of whole periods covering startTime up to but excluding endTime.
	 */
	public static AxisTimeData create(TallyDurationEnum TD, long startTime, long endTime, String title, DimensionScale scale) {
		int n = 0;
		for (long t = startTime; t < endTime; t = next(TD, t))
			n++;
		return new AxisTimeData(TD, startTime, n, title, scale);
	}

	/**
	 * Start of the period after the one starting at t; days, months and years follow the calendar.
	 */
	public static long next(TallyDurationEnum TD, long t) {
		GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(t);
		if (TD == TallyDurationEnum.off)
			TallyDurationEnum.day.inc(gc);
		else
			TD.inc(gc);
		return gc.getTimeInMillis();
	}

	public TallyDurationEnum getTD() {
		return TD;
	}

	@Override
	public int numberOfIntervals() {
		return times.length;
	}

	@Override
	public AxisInterval get(int intervalID) {
		return getTime(intervalID);
	}

	public AxisTimeInterval getTime(int intervalID) {
		return new AxisTimeInterval(intervalID, times[intervalID]);
	}

	public long getStartTime() {
		return times.length == 0 ? 0 : times[0];
	}

	public long getEndTime() {
		return times.length == 0 ? 0 : next(TD, times[times.length - 1]);
	}

	/** Milliseconds from the start of the first period to the end of the last. */
	public long getSpan() {
		return getEndTime() - getStartTime();
	}

	public double getSpanInDays() {
		return (double) getSpan() / RawFmtUtils.MSEC_IN_DAY;
	}

	/**
	 * Index of the period holding the time, or null when the time is outside the axis.
	 */
	public Integer getIndexOfTime(long time) {
		if (times.length == 0 || time < times[0] || time >= getEndTime())
			return null;
		int i = Arrays.binarySearch(times, time);
		return i >= 0 ? i : -i - 2;
	}

	@Override
	public AxisInterval getAtValue(double value) {
		Integer i = getIndexOfTime((long) value);
		return i == null ? null : get(i);
	}
}
