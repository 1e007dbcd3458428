/*
 * Renders times as text, padding each field through PadZeroOperator.twodigits. apply prints a
 * Timeframe as start date and time, then "to", then the end time. The static helpers build HH:MM
 * strings, ISO dates and elapsed durations from calendar fields or milliseconds.
 */
package solvedex.domod;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.TimedFilename;
import solvedex.traffic.formats.Timeframe;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.function.Function;

public class TimeframeFormatter implements Function<Timeframe, String> {
	@Override
	public String apply(Timeframe timeFrame) {
		SimpleDateFormat sdfDate = RawFmtUtils.ISO8601_DATEONLY();
		String startDate = sdfDate.format(timeFrame.getStartTime());
		String endDate = sdfDate.format(timeFrame.getEndTime());
		Calendar gcStart = RawFmtUtils.newGregorianCalendar(timeFrame.getStartTime());
		Calendar gcEnd = RawFmtUtils.newGregorianCalendar(timeFrame.getEndTime());
		
		StringBuilder result = new StringBuilder();
		result.append(startDate);	
		result.append(' ');
		result.append(toHHMM(gcStart));
		result.append(" to ");
		// The end date is written only when it differs from the start date, so a frame within one
		// day shows a single date.
		if (! endDate.equals(startDate)) {
			result.append(endDate);
			result.append(' ');
		}
		result.append(toHHMM(gcEnd));			
		return result.toString();
	}
	
	public static String toHHMM(TimedFilename fileName) {
 		return toHHMM(fileName.getHour(), fileName.getMinute());
	}
	public static String toHHMM(Calendar gc) {
		return toHHMM(gc.get(Calendar.HOUR_OF_DAY), gc.get(Calendar.MINUTE));
	}
	public static String toHHMM(int hours, int minutes) {
		StringBuilder result = new StringBuilder();
		result.append(PadZeroOperator.twodigits.apply(hours));
		result.append(':');
		result.append(PadZeroOperator.twodigits.apply(minutes));				
		return result.toString();
	}

	public static String toISODate(int year, int monthJanEq1, int day) {
		StringBuilder result = new StringBuilder();
		result.append(year);
		result.append('-');
		result.append(PadZeroOperator.twodigits.apply(monthJanEq1));
		result.append('-');
		result.append(PadZeroOperator.twodigits.apply(day));
		
		return result.toString();
	}
	public static String toISODate(Calendar gc) {
		// Calendar.MONTH is 0-based, so one is added to match the 1-based month parameter.
		return toISODate(gc.get(Calendar.YEAR), gc.get(Calendar.MONTH) + 1, gc.get(Calendar.DAY_OF_MONTH));
	}

	public static String toHHMMSS(long time) {
		int [] hms = toHHMMSSArray(time);
		StringBuilder result = new StringBuilder();
		// Hours are left out when zero, leaving only minutes and seconds.
		if (hms[0] > 0) {
			result.append(PadZeroOperator.twodigits.apply(hms[0]));
			result.append(':');
		}
		result.append(PadZeroOperator.twodigits.apply(hms[1]));
		result.append(':');
		result.append(PadZeroOperator.twodigits.apply(hms[2]));
		return result.toString();		
	}
	public static int [] toHHMMSSArray(long time) {
		final long milliseconds = time;
		// Rounds to the nearest whole second before splitting, e.g. 3,723,600 ms becomes 3724 s,
		// then 1 hour, 2 minutes and 4 seconds.
		long seconds = Math.round(milliseconds / 1000.0);			
		final long hours = seconds / (60*60);
		seconds -= hours * 3600;
		final long minutes = seconds / 60;
		seconds -= minutes * 60;		
		return new int [] { (int) hours, (int) minutes, (int) seconds };
	}
}
