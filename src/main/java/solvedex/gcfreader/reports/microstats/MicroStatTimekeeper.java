package solvedex.gcfreader.reports.microstats;

import solvedex.domod.WorkDay;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.TimedObject;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.function.LongPredicate;

/**
 * This code knows how to iterate using any dates and times from xml files to count hours and days. 
 * Some "days" are worth less than 24 hrs (eg: daylight savings time). Some "hours" are worth less
 * than 60 minutes (eg: a 10 minute interval at 8pm doesn't count toward dark hours).
 * 
 */
public class MicroStatTimekeeper {
	
	private MicroStatContext parent;
	private GregorianCalendar startSurveyDay;

	public MicroStatTimekeeper(MicroStatContext context) {
		this.parent = context;
		// Without a start time in the header, the survey's first day is taken lazily from the
		// first timestamp passed to set().
		if (parent.header!=null && parent.header.S.SR.hasStartTime()) {
			startSurveyDay = RawFmtUtils.trimDay(parent.header.S.SR.getStartTime());
		}
	}

	public WorkDay getWorkday() {
		return parent.getWorkday();
	}

	public double getDurationMinutes() {
		return getDurationHours() * 60.0;
	}

	public double getDurationHours() {
		return parent.header.S.SR.getDurationHours() ;
	}

	public double getDurationDays() {
		// this  has a bias built in: only add up DOW will be full, but that's life
		return getDurationHours() / 24.0;
	}

	public double countNumberOfHOD(int HOD) {
		return parent.header.S.SR.getDurationHoursInHOD(HOD);
	}
	
	/**
	 * Walking the clock: count the hours accepted by the counter by advancing the clock 1 hour at a time.
	 * Limit to the start and end of the gcf data reading window (SR). 
	 */
	public int countHours(LongPredicate counter) {
		if (!parent.header.S.SR.isCompletelySet()) {
			return 0;
		}
		int result = 0;
		// Starts on the hour boundary at or before the window start, so a partial first hour is
		// still offered to the counter.
		GregorianCalendar currentTime = RawFmtUtils.trimHour(parent.header.S.SR.getTime());
		while (currentTime.getTimeInMillis() < parent.header.S.SR.getEndTime()) {
			if (counter.test(currentTime.getTimeInMillis())) {
				result++;
			}
			currentTime.add(Calendar.HOUR_OF_DAY, 1);
		}
		return result;
	}

	/**
	 * Needs startSurveyDay to be set; before that, startSurveyDay is null and this throws a
	 * NullPointerException. A negative index is treated as 0.
	 */
	public SurveyDay getSurveyDay (int dayIndex) {
		GregorianCalendar calendar = RawFmtUtils.newGregorianCalendar(startSurveyDay.getTimeInMillis());
		if (dayIndex > 0) {
			calendar.add(Calendar.DAY_OF_MONTH, dayIndex);
		}
		return new SurveyDay(calendar);
	}
	
	/**
	 * The time sequence in this survey is from the first (dayIndex==0) day in the survey which is NOT
	 * necessarily a Sunday (DOWSunEq0==0).
	 */
	public SurveyDay getFirstSurveyDayOfWeek(int DOWSunEq0) {
		// Values above 6 are clamped to Saturday; negative values are not handled and would loop
		// forever, because DAY_OF_WEEK never equals 0 or less.
		if (DOWSunEq0 > 6) {
			DOWSunEq0 = 6;
		}
		// This make 1=sunday day of week
		int DOWSunEq1 = DOWSunEq0 + 1;
		GregorianCalendar calendar = RawFmtUtils.newGregorianCalendar(startSurveyDay.getTimeInMillis());
		// Steps forward up to 6 days from the first survey day, so the day found may lie beyond
		// the end of the survey.
		while (calendar.get(Calendar.DAY_OF_WEEK)!=DOWSunEq1) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		return new SurveyDay(calendar);
	}
	
	
	/**
	 * Provide a starting calendar and a few calendar functions
	 */
	public static class SurveyDay implements TimedObject {
		public final GregorianCalendar startTime;
		private final GregorianCalendar endTime;

		private SurveyDay(GregorianCalendar calendar) {
			this.startTime = calendar;
			this.endTime = (GregorianCalendar) calendar.clone();
			this.endTime.add(Calendar.DAY_OF_MONTH, 1);
		}

		/**
		 * A fixed 1440 minutes, even on daylight-saving days, whose span from startTime to endTime
		 * is 23 or 25 hours.
		 */
		public int numberOfMinutes = 1440; 
		/**
		 * @return time as a timestamp (millis since 1970)
		 */
		@Override
		public long getTime() {
			return startTime.getTimeInMillis();
		}
		
		public boolean isWithin(long time) {
			return time >= startTime.getTimeInMillis() && time < endTime.getTimeInMillis();
		}
	}		

	public double getDurationMinutes(int dowSunEq0) {
		return (parent.header.S.SR.getDurationHoursInWeekday(dowSunEq0)) * 60.0;
	}

	/**
	 * Walking the clock: we need minutes of transit or minutes of something, so walk the clock one minute
	 * at a time. Limit to the start and end of the gcf data reading window (SR). 
	 */
	public int getDurationMinutes(RawFmtUtils.HourMinPeriodOfDay period) {
		if (!parent.header.S.SR.isCompletelySet()) {
			return 0;
		}
		// A zero or negative period length means the whole survey, truncated to whole minutes.
		if (period.periodLengthMin <= 0) {
			// no period: the whole survey, truncated to whole minutes
			return (int)this.parent.header.S.SR.getDurationMinutes();
		}
		
		int result = 0;
		// Walking minute by minute costs 1440 steps per survey day.
		GregorianCalendar calendar =  RawFmtUtils.trimMinute(parent.header.S.SR.getStartTime());
		while (calendar.getTimeInMillis() < parent.header.S.SR.getEndTime()) {
			if (period.test(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE))) {
				result ++;
			}
			calendar.add(Calendar.MINUTE, 1);
		}
		return result;
	}

	public double getDurationHours(int dowSunEq0) {
		return getDurationMinutes(dowSunEq0) / 60.0;
	}

	public double getDurationDays(int dowSunEq0) {
		// this  has a bias built in: only add up DOW will be full, but that's life
		return getDurationHours(dowSunEq0) / 24.0;
	}

	
	/**
	 * Given a time, set the time, the workday flag and as much other information as
	 * we can gather at one time.
	 */
	public void set(MicroStatTimestamp target) {
		target.isWorkday = parent.getWorkday().isWorkday(target.getTime());
		// Calendar DAY_OF_WEEK runs from 1 (Sunday), so subtracting 1 gives Sunday = 0.
		target.DHM.DOW = RawFmtUtils.getDOW(target.getTime())  -1;
		target.DHM.hour = RawFmtUtils.getHour(target.getTime());
		target.DHM.minute = RawFmtUtils.getMinute(target.getTime());
		target.MonthJanEq0 = RawFmtUtils.getMonth(target.getTime());
		if (startSurveyDay==null) {
			startSurveyDay = RawFmtUtils.trimDay(target.getTime());
		}
		GregorianCalendar thisDay = RawFmtUtils.trimDay(target.getTime());
		// A 0-based day number counted from the survey's first calendar day.
		target.dayIndexOfSurvey = RawFmtUtils.daysDifference(startSurveyDay.getTimeInMillis(), thisDay.getTimeInMillis());
	}

}
