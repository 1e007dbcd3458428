/*
 * Matches timestamps whose hour and minute fall in one daily window. The window starts at
 * HM[0]:HM[1] and lasts durationMinutes, and RawFmtUtils.HourMinPeriodOfDay tests it.
 */
package solvedex.gcfreader.reports.microstats;

import solvedex.traffic.formats.RawFmtUtils;

/**
 * One hour and minutes to represent a period or time.
 */
public class MicroStatVirtualTimePeriodPredicate implements MicroStatTimestampPredicate {
	final RawFmtUtils.HourMinPeriodOfDay hm;
	
	/**
	 * HM needs at least two entries: the hour, then the minute.
	 */
	public MicroStatVirtualTimePeriodPredicate(int[] HM, int durationMinutes) {
		hm = RawFmtUtils.createHourMin(durationMinutes);
		hm.hour = HM[0];
		hm.minute = HM[1];
	}

	@Override
	public boolean test(MicroStatTimestamp t) {
		// A length of zero or less means no window, so every timestamp passes. none() builds that
		// case at 00:00 with length 0.
		if (hm.periodLengthMin <=0) {
			return true;
		}
		return hm.test(t.HOD(), t.DHM.minute);
	}

	@Override
	public int getDurationMinutes(MicroStatTimekeeper timekeeper) {
		// The timekeeper walks the survey minute by minute through this window. With no window it
		// returns the whole survey's minutes.
		return timekeeper.getDurationMinutes(hm);
	}

	@Override
	public boolean isWithin(MicroStatTimekeeper timekeeper, long time) {
		return false;
	}

	public static MicroStatVirtualTimePeriodPredicate none() {
		return new MicroStatVirtualTimePeriodPredicate(new int[2], 0);
	}

}
