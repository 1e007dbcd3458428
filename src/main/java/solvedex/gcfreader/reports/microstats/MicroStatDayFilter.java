/*
 * Selects timestamps by day: all days, workdays, weekends, or a single weekday numbered from
 * Sunday as 0. Each filter tests decoded timestamps and raw packed times against the timekeeper.
 * It also sums covered minutes over the weekdays it lists.
 */
package solvedex.gcfreader.reports.microstats;

import solvedex.domod.WorkDay;
import solvedex.traffic.formats.RawFmtUtils;

public enum MicroStatDayFilter implements MicroStatTimestampPredicate {
	none {
		@Override
		public int[] getDaysOfWeek(WorkDay workPattern) {
			return new int[]{0,1,2,3,4,5,6};
		}
		@Override
		public boolean test(MicroStatTimestamp timestamp) {
			return true;
		}
		@Override
		public int getDurationMinutes(MicroStatTimekeeper timekeeper) {
			return (int)timekeeper.getDurationMinutes();
		}
		@Override
		public boolean isWithin(MicroStatTimekeeper timekeeper,long time) {
			return true;
		}
	},
	workday {
		@Override
		public int[] getDaysOfWeek(WorkDay workPattern) {
			return workPattern.getCalendarDaysOfWeek(false);
		}
		@Override
		public boolean test(MicroStatTimestamp timestamp) {
			return timestamp.isWorkday;
		}
		@Override
		public boolean isWithin(MicroStatTimekeeper timekeeper,long time) {
			return timekeeper.getWorkday().isWorkday(time);
		}
	},
	weekend {
		@Override
		public int[] getDaysOfWeek(WorkDay workPattern) {
			return workPattern.getCalendarWeekend(false);
		}
		@Override
		public boolean test(MicroStatTimestamp timestamp) {
			return !timestamp.isWorkday;
		}
		@Override
		public boolean isWithin(MicroStatTimekeeper timekeeper,long time) {
			return !timekeeper.getWorkday().isWorkday(time);
		}
	},
	day0(0),
	day1(1),
	day2(2),
	day3(3),
	day4(4),
	day5(5),
	day6(6),
	;

	private final int singleDOWSunEq0;

	/**
	 * The three named filters store -1 here, and each of them overrides the single-day methods
	 * that would read it.
	 */
	MicroStatDayFilter() {
		this(-1);
	}
	MicroStatDayFilter(int singleDOW) {
		this.singleDOWSunEq0=singleDOW;
	}

	public int[] getDaysOfWeek(WorkDay workPattern) {
		return new int[] {this.singleDOWSunEq0};
	}
	@Override
	public boolean test(MicroStatTimestamp timestamp) {
		return timestamp.DHM.DOW==this.singleDOWSunEq0;
	}
	@Override
	public boolean isWithin(MicroStatTimekeeper timekeeper,long time) {
		// Compares against the stored day plus one, so the raw day value is expected to be one
		// higher than the Sunday-zero index.
		return RawFmtUtils.getDOW(time)==this.singleDOWSunEq0+1;
	}

	public static MicroStatDayFilter getDOW(int dowSunEq0) {
		// Relies on declaration order: the three named filters come first, so 0 maps to day0 and 6
		// to day6. Values outside 0..6 throw.
		return values()[3+dowSunEq0];
	}
	public static MicroStatDayFilter getWorkday(Boolean isWorkday) {
		if (isWorkday==null) return none;
		return isWorkday ? workday : weekend;
	}

	@Override
	public int getDurationMinutes(MicroStatTimekeeper timekeeper) {
		double result=0;
		int[] days=getDaysOfWeek(timekeeper.getWorkday());
		for (int dowSunEq0:days) {
			result+=timekeeper.getDurationMinutes(dowSunEq0);
		}
		return (int)result;
	}
}
