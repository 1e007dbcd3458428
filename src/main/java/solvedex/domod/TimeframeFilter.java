/*
 * Filters timed objects against a list of time periods and keeps their overall span in the
 * inherited Timeframe start and end. Callers add periods first, then use the filter as a
 * ToIntFunction: applyAsInt maps an object's time to a TimeframeFilterStatus code. In accept mode
 * only times inside a period pass; in reject mode times inside a period fail and all others pass.
 */
package solvedex.domod;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.TimedObject;
import solvedex.traffic.formats.Timeframe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.ToIntFunction;

public class TimeframeFilter extends Timeframe implements ToIntFunction<TimedObject> {
	public static enum TimeframeFilterStatus {
		reject,
		reject_afterend,
		reject_beforestart,
		accept,
		accept_nofilter;
		public int getCode() {
			// Codes follow declaration order: reject -2, reject_afterend -1, reject_beforestart 0,
			// accept 1, accept_nofilter 2.
			return this.ordinal() - 2;
		}
	}
	
	private final List<long[]> periods = new ArrayList<>();
	private final boolean acceptWhenInside;
	public TimeframeFilter(boolean acceptWhenInside) {
		super();
		this.acceptWhenInside = acceptWhenInside;
	}
	public TimeframeFilter() {
		this(true);
	}
	
	public void clear() {
		periods.clear();
		super.set(0, 0);
	}
	public void addPeriod(Timeframe tf) {
		if (tf == null)  return;
		
		addPeriod(tf.getStartTime(), tf.getEndTime());
	}
	public void addPeriods(List<Timeframe> timeFrames) {
		if (timeFrames == null)  return;		

		for (Timeframe tf : timeFrames) {
			addPeriod(tf);
		}
	}
	/**
	 * Widens the inherited start and end to cover the new period, so together they span every
	 * period added so far.
	 */
	public void addPeriod(long startTime, long finishTime) {
		
		if (! super.hasStartTime() || startTime < super.getStartTime()) {
			super.setStartTime(startTime);
		}
		if (! super.hasEndTime() || finishTime > super.getEndTime()) {
			super.setEndTime(finishTime);
		}
		periods.add(new long [] {startTime, finishTime});
	}
	public void addPeriodAsDate(int yyyy, int MM, int dd) {		
		// MM is 1-based and is converted to Calendar's 0-based month; the period runs from hour 0
		// to the same hour on the next day, stepped with Calendar.DATE.
		GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(yyyy, MM-1, dd, 0);
		final long startTime = gc.getTimeInMillis();
		gc.add(Calendar.DATE, 1);
		final long finishTime = gc.getTimeInMillis();
		addPeriod(startTime, finishTime);		
	}
	public void addPeriodAsHour(int yyyy, int MM, int dd, int hod) {		
		GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(yyyy, MM-1, dd, hod);
		final long startTime = gc.getTimeInMillis();
		gc.add(Calendar.HOUR_OF_DAY, 1);
		final long finishTime = gc.getTimeInMillis();
		addPeriod(startTime, finishTime);		
	}
	
	@Override
	public int applyAsInt(TimedObject v) {
		return getCode(v.getTime());
	}
	
	public int getCode(long time) {
		if (acceptWhenInside) {
			return getStatus_AcceptedPeriods(time).getCode();
		} else {
			return getStatus_RejectedPeriods(time).getCode();
		}		
	}
	private TimeframeFilterStatus getStatus_AcceptedPeriods(long time) {
		// Periods are half-open, with start inclusive and end exclusive, and with no periods every
		// time passes. Any time not after the overall end that lies in no period gets
		// reject_beforestart, including times in gaps between periods.
		if (periods.size() == 0)  return TimeframeFilterStatus.accept_nofilter;
		if (time > super.getEndTime())  return TimeframeFilterStatus.reject_afterend;
		for (long [] SR : periods) {
			if (time >= SR[0] && time < SR[1])  return TimeframeFilterStatus.accept;
		}
		return TimeframeFilterStatus.reject_beforestart;
	}
	private TimeframeFilterStatus getStatus_RejectedPeriods(long time) {
		if (periods.size() == 0)  return TimeframeFilterStatus.accept_nofilter;
		if (time > super.getEndTime())  return TimeframeFilterStatus.accept;
		if (time < super.getStartTime())  return TimeframeFilterStatus.accept;
		for (long [] SR : periods) {
			if (time >= SR[0] && time < SR[1])  return TimeframeFilterStatus.reject;
		}
		return TimeframeFilterStatus.accept;
	}
	
	public int numberOfPeriods() {
		return periods.size();
	}
	
	public @Override String toString() {
		return getStartTime() + " " + getEndTime();
	}
}
