package com.wellalin.traffic.common;

import java.util.GregorianCalendar;

/** Tells working days from rest days. */
public abstract class HumanActivityClock {
	public abstract boolean isWeekday(GregorianCalendar gc);
}
