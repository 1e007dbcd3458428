package solvedex.traffic.formats;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Shared date formats and helpers for the traffic formats.
 * <p>
 * Record times are the local clock time of the survey written as if it were UTC, so every calendar
 * and date format made here runs in UTC and gives the same answer on any host.
 */
public class RawFmtUtils {
	public static final long MSEC_IN_HOUR = 60L * 60L * 1000L;
	public static final long MSEC_IN_DAY = 24L * MSEC_IN_HOUR;

	public static final DecimalFormat df1 = new DecimalFormat("0.0");

	private static final TimeZone TZ = new SimpleTimeZone(0, "GMT+00:00");

	// ------------------------------------------------------------- date formats

	public static SimpleDateFormat simpleDateFormat(String pattern) {
		SimpleDateFormat result = new SimpleDateFormat(pattern);
		result.setTimeZone(TZ);
		return result;
	}

	/** yyyy-MM-dd'T'HH:mm:ss */
	public static SimpleDateFormat ISO8601() {
		return simpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	}

	/** yyyy-MM-dd'T'HH:mm:ss.SSS */
	public static SimpleDateFormat ISO8601_MSECS() {
		return simpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
	}

	/** yyyy-MM-dd */
	public static SimpleDateFormat ISO8601_DATEONLY() {
		return simpleDateFormat("yyyy-MM-dd");
	}

	/** HH:mm:ss.SSS */
	public static SimpleDateFormat ISO8601_TIMEONLY() {
		return simpleDateFormat("HH:mm:ss.SSS");
	}

	public static String ISO8601_format(long time) {
		return ISO8601().format(time);
	}

	public static String ISO8601_MSECS_format(long time) {
		return ISO8601_MSECS().format(time);
	}

	public static String ISO8601_DATEONLY_format(long time) {
		return ISO8601_DATEONLY().format(time);
	}

	public static String ISO8601_TIMEONLY_format(long time) {
		return ISO8601_TIMEONLY().format(time);
	}

	public static String formatHHmm(int hours, int minutes) {
		StringBuilder result = new StringBuilder(5);
		toPositive2Digit(hours, result);
		result.append(':');
		toPositive2Digit(minutes, result);
		return result.toString();
	}

	/** Appends the value with at least two digits, without a sign. */
	public static void toPositive2Digit(int value, StringBuilder target) {
		value = Math.abs(value);
		if (value < 10) target.append('0');
		target.append(value);
	}

	/**
	 * Reads a date and time written year first, up to "yyyy-MM-dd HH:mm:ss.SSS" (23 characters). The
	 * separators may be any non-digit characters (so "2023:05:12 01:02:03Z" also reads), and the
	 * trailing fields may be left out. A date written day first, "dd/MM/yyyy HH:mm:ss", is read too.
	 */
	public static long parseUniversalDateTime23(String value) {
		List<String> groups = new ArrayList<>();
		StringBuilder current = new StringBuilder();
		for (int i = 0; i <= value.length(); i++) {
			char c = i < value.length() ? value.charAt(i) : ' ';
			if (Character.isDigit(c)) {
				current.append(c);
			} else if (current.length() > 0) {
				groups.add(current.toString());
				current.setLength(0);
			}
		}
		if (groups.size() < 3) throw new IllegalArgumentException("Not a date: " + value);
		if (groups.get(0).length() <= 2 && groups.get(2).length() == 4) {
			String d = groups.get(0);
			groups.set(0, groups.get(2));
			groups.set(2, d);
		}
		int[] f = new int[7];
		for (int i = 0; i < f.length && i < groups.size(); i++) {
			String g = groups.get(i);
			if (i == 6) {
				// fraction of a second, to milliseconds
				g = (g + "00").substring(0, 3);
			}
			f[i] = Integer.parseInt(g);
		}
		GregorianCalendar gc = newGregorianCalendar(f[0], f[1] - 1, f[2], f[3]);
		gc.set(Calendar.MINUTE, f[4]);
		gc.set(Calendar.SECOND, f[5]);
		gc.set(Calendar.MILLISECOND, f[6]);
		return gc.getTimeInMillis();
	}

	// ------------------------------------------------------------- calendars

	public static GregorianCalendar newGregorianCalendar() {
		return new GregorianCalendar(TZ);
	}

	public static GregorianCalendar newGregorianCalendar(long time) {
		GregorianCalendar result = newGregorianCalendar();
		result.setTimeInMillis(time);
		return result;
	}

	/** @param monthJanEq0 the month, January is 0 */
	public static GregorianCalendar newGregorianCalendar(int year, int monthJanEq0, int date, int hour) {
		GregorianCalendar result = newGregorianCalendar();
		result.clear();
		result.set(year, monthJanEq0, date, hour, 0, 0);
		return result;
	}

	/** Midnight at the start of today, by the host clock's date. */
	public static GregorianCalendar newGregorianCalendarTodayStart() {
		GregorianCalendar now = new GregorianCalendar();
		return newGregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 0);
	}

	public static GregorianCalendar newGregorianCalendarTomorrowStart() {
		GregorianCalendar result = newGregorianCalendarTodayStart();
		result.add(Calendar.DATE, 1);
		return result;
	}

	public static GregorianCalendar trimYear(long time) {
		GregorianCalendar result = trimDay(time);
		result.set(Calendar.DAY_OF_YEAR, 1);
		return result;
	}

	public static GregorianCalendar trimMonth(long time) {
		GregorianCalendar result = trimDay(time);
		result.set(Calendar.DAY_OF_MONTH, 1);
		return result;
	}

	public static GregorianCalendar trimDay(long time) {
		return trimDay(newGregorianCalendar(time));
	}

	/** Sets the calendar to midnight at the start of its day; the calendar itself is changed. */
	public static <C extends Calendar> C trimDay(C calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		return trimHour(calendar);
	}

	public static GregorianCalendar trimHour(long time) {
		return trimHour(newGregorianCalendar(time));
	}

	/** Sets the minutes, seconds and milliseconds to zero; the calendar itself is changed. */
	public static <C extends Calendar> C trimHour(C calendar) {
		calendar.set(Calendar.MINUTE, 0);
		trimMinute(calendar);
		return calendar;
	}

	public static GregorianCalendar trimMinute(long time) {
		return trimMinute(newGregorianCalendar(time));
	}

	public static <C extends Calendar> C trimMinute(C calendar) {
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	/** Sets the calendar to midnight at the start of its day. */
	public static void resetMidnight(Calendar calendar) {
		trimDay(calendar);
	}

	/**
	 * Sets the calendar to midnight at the start of its day.
	 * @return the new time of the calendar
	 */
	public static long resetHour(Calendar calendar) {
		resetMidnight(calendar);
		return calendar.getTimeInMillis();
	}

	public static int getYear(long time) {
		return newGregorianCalendar(time).get(Calendar.YEAR);
	}

	/** @return the month, January is 0 */
	public static int getMonth(long time) {
		return newGregorianCalendar(time).get(Calendar.MONTH);
	}

	/** @return the day of the week, Sunday is 1 (as Calendar.DAY_OF_WEEK) */
	public static int getDOW(long time) {
		return newGregorianCalendar(time).get(Calendar.DAY_OF_WEEK);
	}

	/** @return the hour of the day, 0 to 23 */
	public static int getHour(long time) {
		return newGregorianCalendar(time).get(Calendar.HOUR_OF_DAY);
	}

	public static int getMinute(long time) {
		return newGregorianCalendar(time).get(Calendar.MINUTE);
	}

	/** Whole days from one time to another, each taken at the start of its day. */
	public static int daysDifference(long from, long to) {
		return (int) Math.floorDiv(trimDay(to).getTimeInMillis() - trimDay(from).getTimeInMillis(), MSEC_IN_DAY);
	}

	/** Whole hours from one time to another. */
	public static int hoursDifference(long from, long to) {
		return (int) ((to - from) / MSEC_IN_HOUR);
	}

	public static int compareLong(long a, long b) {
		return Long.compare(a, b);
	}

	// ------------------------------------------------------------- text

	/** Splits at every delimiter; empty fields are kept, so "a,,b" gives three fields. */
	public static String[] split(String value, char delim) {
		List<String> result = new ArrayList<>();
		int start = 0;
		for (int pos = value.indexOf(delim); pos >= 0; pos = value.indexOf(delim, start)) {
			result.add(value.substring(start, pos));
			start = pos + 1;
		}
		result.add(value.substring(start));
		return result.toArray(new String[result.size()]);
	}

	/** Numbers between delimiters; blank fields are skipped. */
	public static int[] splitInt(String value, char delim) {
		return numbers(value, delim).stream().mapToInt(Integer::parseInt).toArray();
	}

	public static double[] splitDouble(String value, char delim) {
		return numbers(value, delim).stream().mapToDouble(Double::parseDouble).toArray();
	}

	private static List<String> numbers(String value, char delim) {
		List<String> result = new ArrayList<>();
		for (String s : split(value, delim)) {
			s = s.trim();
			if (s.length() > 0) result.add(s);
		}
		return result;
	}

	public static String notNull(String value) {
		return value != null ? value : "";
	}

	/**
	 * Throws an unchecked exception naming where it came from. A Throwable given as the detail
	 * becomes the cause.
	 */
	public static void throwException(Object source, String message, Object detail) {
		String who = (source instanceof String) ? (String) source : source.getClass().getSimpleName();
		StringBuilder text = new StringBuilder(who);
		if (message != null) text.append(": ").append(message);
		if (detail instanceof Throwable) {
			throw new RuntimeException(text.toString(), (Throwable) detail);
		}
		if (detail != null) text.append(" (").append(detail).append(')');
		throw new RuntimeException(text.toString());
	}

	// ------------------------------------------------------------- times of day and week

	public static HourMinPeriodOfDay createHourMin(int periodLengthMin) {
		HourMinPeriodOfDay result = new HourMinPeriodOfDay();
		result.periodLengthMin = periodLengthMin;
		return result;
	}

	/** A period that starts at hour:minute each day and lasts periodLengthMin minutes. */
	public static class HourMinPeriodOfDay {
		public int hour;
		public int minute;
		public int periodLengthMin;

		/** @return true when hour:minute falls in the period; a period may run past midnight. */
		public boolean test(int hour, int minute) {
			int sinceStart = ((hour * 60 + minute) - (this.hour * 60 + this.minute)) % 1440;
			if (sinceStart < 0) sinceStart += 1440;
			return sinceStart < periodLengthMin;
		}
	}

	/** A day of the week (Sunday is 0), hour and minute. */
	public static class DOWHourMin {
		public int DOW;
		public int hour;
		public int minute;

		/** @param minutes10080 minutes from the start of Sunday, 0 to 10079 */
		public static DOWHourMin createFromMinutes(int minutes10080) {
			DOWHourMin result = new DOWHourMin();
			result.DOW = minutes10080 / 1440;
			result.hour = (minutes10080 % 1440) / 60;
			result.minute = minutes10080 % 60;
			return result;
		}

		public String toHHmm() {
			return formatHHmm(hour, minute);
		}
	}
}
