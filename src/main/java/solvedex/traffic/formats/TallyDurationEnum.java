package solvedex.traffic.formats;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Duration of tally records (TD). Declared from shortest to longest; off means no tallies.
 */
public enum TallyDurationEnum implements IdDesc {
	off(0, Calendar.MINUTE, 0, "No tallies"),
	m1(1, Calendar.MINUTE, 1, "1 minute"),
	m5(5, Calendar.MINUTE, 5, "5 minutes"),
	m15(15, Calendar.MINUTE, 15, "15 minutes"),
	m30(30, Calendar.MINUTE, 30, "30 minutes"),
	hr(60, Calendar.HOUR_OF_DAY, 1, "Hourly"),
	day(1440, Calendar.DATE, 1, "Daily"),
	month(43200, Calendar.MONTH, 1, "Monthly"),
	year(525600, Calendar.YEAR, 1, "Yearly");

	/** Nominal length in minutes (30 days for a month, 365 days for a year). */
	public final int minutes;
	/** The Calendar field that one period steps. */
	public final int GC_ID;
	private final int amount;
	private final String description;

	TallyDurationEnum(int minutes, int gcID, int amount, String description) {
		this.minutes = minutes;
		this.GC_ID = gcID;
		this.amount = amount;
		this.description = description;
	}

	@Override public String getId() { return name(); }
	@Override public String getDescription() { return description; }

	public long getMSecs() { return minutes * 60_000L; }

	public boolean isSubHour() {
		return minutes > 0 && minutes < 60;
	}

	/** Number of periods in an hour: 4 for m15, 1 for an hour or longer. */
	public int periodsPerHour() {
		return isSubHour() ? 60 / minutes : 1;
	}

	/** The 1-based period within the hour of the given minute (1-4 for m15), 0 when periods are an hour or longer. */
	public int getHourlySubPeriod(int minuteOfHour) {
		return periodsPerHour() > 1 ? minuteOfHour / minutes + 1 : 0;
	}

	/** Cuts the calendar back to the start of its period. */
	public GregorianCalendar trim(GregorianCalendar gc) {
		gc.set(Calendar.SECOND, 0);
		gc.set(Calendar.MILLISECOND, 0);
		if (this == off || this == m1) return gc;
		if (minutes < 60) {
			gc.set(Calendar.MINUTE, (gc.get(Calendar.MINUTE) / minutes) * minutes);
			return gc;
		}
		gc.set(Calendar.MINUTE, 0);
		if (this == hr) return gc;
		gc.set(Calendar.HOUR_OF_DAY, 0);
		if (this == month) gc.set(Calendar.DAY_OF_MONTH, 1);
		if (this == year) gc.set(Calendar.DAY_OF_YEAR, 1);
		return gc;
	}

	public GregorianCalendar trim(long time) {
		return trim(RawFmtUtils.newGregorianCalendar(time));
	}

	/** Moves the calendar on by one period. */
	public void inc(GregorianCalendar gc) {
		add(gc, 1);
	}

	/** Moves the calendar by n periods (back when n is negative). */
	public void add(GregorianCalendar gc, int n) {
		gc.add(GC_ID, amount * n);
	}

	public static TallyDurationEnum fromMinutes(int minutes) {
		for (TallyDurationEnum e : values()) {
			if (e.minutes == minutes) return e;
		}
		throw new IllegalArgumentException("No tally duration of " + minutes + " minutes");
	}

	/** Accepts the constant name (m15) or the number of minutes (15). */
	public static TallyDurationEnum fromString(String value) {
		String v = value.trim();
		for (TallyDurationEnum e : values()) {
			if (e.name().equalsIgnoreCase(v)) return e;
		}
		return fromMinutes(Integer.parseInt(v));
	}
}
