/*
 * Matches timestamps that fall on one weekday, numbered from Sunday as 0.
 */
package solvedex.gcfreader.reports.microstats;

import solvedex.traffic.formats.RawFmtUtils;

public class MicroStatVirtualWeekdayPredicate implements MicroStatTimestampPredicate {
	public final int DOWSunEq0;

	MicroStatVirtualWeekdayPredicate(int dowSunEq0) {
		this.DOWSunEq0 = dowSunEq0;
	}

	@Override
	public boolean test(MicroStatTimestamp t) {
		return t.DOWSunEq0() == DOWSunEq0;
	}
	
	@Override
	public int getDurationMinutes(MicroStatTimekeeper timekeeper) {
		// Uses numberOfMinutes of the first survey day on that weekday, which is 1440 unless
		// changed.
		return timekeeper.getFirstSurveyDayOfWeek(DOWSunEq0).numberOfMinutes;
	}
	
	@Override
	public boolean isWithin(MicroStatTimekeeper timekeeper, long time) {
		// getDOW counts Sunday as 1, hence the +1; Monday (1) is compared with 2.
		return RawFmtUtils.getDOW(time) == DOWSunEq0 + 1;
	}
}
