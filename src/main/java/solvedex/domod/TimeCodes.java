/*
 * Packs calendar fields into single decimal integers for use as compact keys.
 */
package solvedex.domod;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimeCodes {	
	/*
	 * Packs month (Jan=0), day and hour into month * 10000 + day * 100 + hour.
	 */
	public static int getMonthDayHour(int monthJanEq0, int day, int hour) {
		// Each field after the first takes two decimal digits, e.g. month 2, day 15, hour 7 gives
		// 21507.
		return monthJanEq0 * 10000 + day * 100 + hour;
	}
	public static int getMonthDayHour(GregorianCalendar gc) {
		final int month = gc.get(Calendar.MONTH);  // Jan=0 .. Dec=11 
		final int day = gc.get(Calendar.DAY_OF_MONTH);  
		final int hour = gc.get(Calendar.HOUR_OF_DAY);
		return getMonthDayHour(month, day, hour);
	}
	public static int [] getMonthDayHour(int code) {
		int result [] = new int [3];
		return result;
	}
	
	public int getYearMonthDay(int year, int monthJanEq1, int day) {
		// The year is multiplied by 1,000,000, so years above 2147 overflow int.
		return year * 1000000 + monthJanEq1 * 10000 + day * 100; 
	}
}
