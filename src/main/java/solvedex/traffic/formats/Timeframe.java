package solvedex.traffic.formats;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A period from a start time to an end time, in milliseconds since 1970. A time of 0 means that
 * side is not set.
 */
public class Timeframe implements TimedObject, Comparable<Timeframe> {
	public long ID;
	public String label;
	private long startTime;
	private long endTime;

	public void set(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public void copyFrom(Timeframe src) {
		set(src.getStartTime(), src.getEndTime());
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	/** Widens the period so it includes the time. */
	public void update(long time) {
		if (!hasStartTime() || time < startTime) startTime = time;
		if (!hasEndTime() || time > endTime) endTime = time;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	@Override
	public long getTime() {
		return startTime;
	}

	public boolean hasStartTime() {
		return startTime != 0;
	}

	public boolean hasEndTime() {
		return endTime != 0;
	}

	public boolean isSet() {
		return hasStartTime() || hasEndTime();
	}

	public boolean isCompletelySet() {
		return hasStartTime() && hasEndTime();
	}

	/** Start included, end excluded. */
	public boolean isBetween(long time) {
		return time >= startTime && time < endTime;
	}

	/** @return the length in milliseconds */
	public long getDuration() {
		return endTime - startTime;
	}

	public long getDurationSeconds() {
		return getDuration() / 1000L;
	}

	public long getDurationMinutes() {
		return getDuration() / 60000L;
	}

	public long getDurationHours() {
		return getDuration() / RawFmtUtils.MSEC_IN_HOUR;
	}

	public long getDurationDays() {
		return getDuration() / RawFmtUtils.MSEC_IN_DAY;
	}

	/** Whole calendar months from the start to the end. */
	public long getDurationMonths() {
		GregorianCalendar s = RawFmtUtils.newGregorianCalendar(startTime);
		GregorianCalendar e = RawFmtUtils.newGregorianCalendar(endTime);
		long months = (e.get(Calendar.YEAR) - s.get(Calendar.YEAR)) * 12L + e.get(Calendar.MONTH) - s.get(Calendar.MONTH);
		s.add(Calendar.MONTH, (int) months);
		if (s.getTimeInMillis() > endTime) months--;
		return Math.max(0, months);
	}

	public long getDurationYears() {
		return getDurationMonths() / 12;
	}

	/** Hours of the period that fall in the given hour of the day (0 to 23). */
	public double getDurationHoursInHOD(int HOD) {
		long msecs = 0;
		for (GregorianCalendar day = RawFmtUtils.trimDay(startTime); day.getTimeInMillis() < endTime; day.add(Calendar.DATE, 1)) {
			long from = day.getTimeInMillis() + HOD * RawFmtUtils.MSEC_IN_HOUR;
			msecs += overlap(from, from + RawFmtUtils.MSEC_IN_HOUR);
		}
		return msecs / (double) RawFmtUtils.MSEC_IN_HOUR;
	}

	/** Hours of the period that fall on the given day of the week, Sunday is 0. */
	public double getDurationHoursInWeekday(int dowSunEq0) {
		long msecs = 0;
		for (GregorianCalendar day = RawFmtUtils.trimDay(startTime); day.getTimeInMillis() < endTime; day.add(Calendar.DATE, 1)) {
			if (day.get(Calendar.DAY_OF_WEEK) - 1 == dowSunEq0) {
				msecs += overlap(day.getTimeInMillis(), day.getTimeInMillis() + RawFmtUtils.MSEC_IN_DAY);
			}
		}
		return msecs / (double) RawFmtUtils.MSEC_IN_HOUR;
	}

	private long overlap(long from, long to) {
		return Math.max(0, Math.min(to, endTime) - Math.max(from, startTime));
	}

	/**
	 * @return how many whole periods of the duration fit from the start exactly to the end, or -1
	 *         when the end does not fall on a period boundary
	 */
	public long getPreciseDurations(TallyDurationEnum TD) {
		if (TD == TallyDurationEnum.off || endTime < startTime) return -1;
		long result = 0, time = startTime;
		while (time < endTime) {
			result++;
			GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(startTime);
			TD.add(gc, (int) result);
			time = gc.getTimeInMillis();
		}
		return time == endTime ? result : -1;
	}

	public boolean matchesDuration(TallyDurationEnum TD, int count) {
		return getPreciseDurations(TD) == count;
	}

	@Override
	public int compareTo(Timeframe o) {
		int result = Long.compare(startTime, o.startTime);
		return result != 0 ? result : Long.compare(endTime, o.endTime);
	}

	@Override
	public String toString() {
		return RawFmtUtils.ISO8601_MSECS_format(startTime) + " " + RawFmtUtils.ISO8601_MSECS_format(endTime) + (label != null ? " " + label : "");
	}
}
