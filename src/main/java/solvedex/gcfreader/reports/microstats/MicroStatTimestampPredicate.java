package solvedex.gcfreader.reports.microstats;

import java.util.function.Predicate;

public interface MicroStatTimestampPredicate extends Predicate<MicroStatTimestamp> {
	/**
	 * Some CD reports are counting days and others are counting hours. When the predicate
	 * is counting dark or daylight hours, then we should use the context's time keeper
	 * to return the duration of how many of those hours are dark. Partial hours don't
	 * count against hours.
	 * 
	 * When the report is counting minutes, then this predicate is time of day. Only
	 * Hour and minutes matter. Partial minutes don't exist.
	 */
	public int getDurationMinutes(MicroStatTimekeeper timekeeper);
	
	
	/**
	 * @param time timestamp
	 * @return true if the time period's timestamp is within the timekeeper range
	 * of the survey time.
	 */
	public boolean isWithin(MicroStatTimekeeper timekeeper, long time);
}
