package solvedex.gcfreader.reports.microstats;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.TimedObject;

/**
 * This class stashes calendar-specific timekeeping to convert timestamps (Unix millis since 1970)
 * and count hours/days sub-portions (like DADT) of observations in a micro stat.
 * 
 */
public class MicroStatTimestamp implements TimedObject {
	public final long time;
	public boolean isWorkday;
	MicroStatTimestamp(long timestamp) {
		this.time = timestamp;
	}

	/**
	 * DHM is filled by MicroStatTimekeeper.set; until that is called, DOW, hour and minute stay at
	 * 0.
	 */
	public final RawFmtUtils.DOWHourMin DHM = new RawFmtUtils.DOWHourMin(); 
	public int dayIndexOfSurvey;
	public int MonthJanEq0;
	
	/**
	 * @return the day of the week. Starts on Sunday (0) to Saturday (6).
	 */
	public int DOWSunEq0() {
		return DHM.DOW;
	}
	/**
	 * @return the hour of the day.
	 */
	public int HOD() {
		return DHM.hour;
	}
	
	/**
	 * @return time as a timestamp (millis since 1970)
	 */
	@Override
	public long getTime() {
		return time;
	}

}
