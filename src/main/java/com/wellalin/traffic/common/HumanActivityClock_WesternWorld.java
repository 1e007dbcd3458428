/*
 * A day counts as a weekday when WorkDay.WesternWorld accepts its Calendar day of week; the date
 * itself is never checked.
 */
package com.wellalin.traffic.common;

import java.util.Calendar;
import java.util.GregorianCalendar;

import solvedex.domod.WorkDay;

/** Monday to Friday are weekdays. */
public class HumanActivityClock_WesternWorld extends HumanActivityClock {
	@Override
	public boolean isWeekday(GregorianCalendar gc) {
		return WorkDay.WesternWorld.isWorkday(gc.get(Calendar.DAY_OF_WEEK));
	}
}
