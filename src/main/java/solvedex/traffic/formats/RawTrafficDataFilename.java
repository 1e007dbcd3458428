/*
 * Parses and builds traffic data file names of the form station_date_fileID. fromString strips any
 * path and extension, finds the date part, and fills the station ID, the five start fields and the
 * file ID, setting the two error flags as it goes; toString writes the same form back. The start
 * fields are the only store for the date: fromString, setStartDate and setYMD write them, and
 * getStartDate, getTime and getDateTimePart read them through the UTC calendars of RawFmtUtils. A
 * year of 0 marks the name as timeless.
 */
package solvedex.traffic.formats;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The name of a traffic data file: {@code <stationID>_<yyyyMMddHHmm>_<fileID>.txt}.
 * A file with no date ("timeless") has all zeros in the date part.
 */
public class RawTrafficDataFilename implements TimedFilename {
	public static final String EXT = ".txt";
	private static final String TIMELESS = "000000000000";

	/** Null until set or read. */
	private String stationID;
	/** Year, month (January is 1), day, hour, minute; all 0 when timeless. */
	public final int[] startDateTime = new int[5];
	public long fileID;
	/**
	 * errorInfoAfterDate is set when more than one part follows the date or the file ID is not a
	 * number; errorMissingFileID is set when the date is the last part.
	 */
	public boolean errorInfoAfterDate, errorMissingFileID;

	public RawTrafficDataFilename() {
	}

	public RawTrafficDataFilename(String name) {
		fromString(name);
	}

	public static RawTrafficDataFilename create(String stationID, GregorianCalendar start, long fileID) {
		RawTrafficDataFilename result = new RawTrafficDataFilename();
		result.setStationID(stationID);
		result.setStartDate(start);
		result.fileID = fileID;
		return result;
	}

	public static RawTrafficDataFilename create(long stationID, GregorianCalendar start, long fileID) {
		return create(Long.toString(stationID), start, fileID);
	}

	public static RawTrafficDataFilename createTimeless(String stationID, WKTimelessFileID fileID) {
		return create(stationID, null, fileID.ID);
	}

	/** Reads a file name (with or without path and extension); false if it is not of the expected form. */
	public boolean fromString(String name) {
		// Only the flags are reset here: a name rejected before its date is found leaves the other
		// fields as they were, and a bad file ID still leaves the station and date filled in.
		errorInfoAfterDate = false;
		errorMissingFileID = false;
		if (name == null) return false;
		int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		if (slash > -1) name = name.substring(slash + 1);
		int dot = name.lastIndexOf('.');
		if (dot > -1) name = name.substring(0, dot);
		String[] parts = name.split("_", -1);
		int datePos = -1;
		// The search runs from the second-last part down to the second, so the station ID keeps at
		// least one part and the rightmost date-like part wins: "A_B_202305120130_7" gives station
		// "A_B", 2023-05-12 01:30 and file ID 7.
		for (int i = parts.length - 2; i >= 1 && datePos < 0; i--) {
			if (isDate(parts[i])) datePos = i;
		}
		// A date as the last part means the file ID was left out; the station and date are still
		// read, but the name is rejected.
		if (datePos < 0 && parts.length >= 2 && isDate(parts[parts.length - 1])) {
			datePos = parts.length - 1;
			errorMissingFileID = true;
		}
		if (datePos < 0) return false;
		stationID = String.join("_", java.util.Arrays.copyOfRange(parts, 0, datePos));
		setDateTimePart(parts[datePos]);
		if (datePos < parts.length - 2) errorInfoAfterDate = true;
		if (errorMissingFileID) return false;
		try {
			// With the -1 split limit, a trailing underscore leaves an empty last part, which
			// fails to parse here, so "S_20230512_" is rejected.
			fileID = Long.parseLong(parts[datePos + 1]);
		} catch (NumberFormatException ex) {
			errorInfoAfterDate = true;
			return false;
		}
		return !errorInfoAfterDate;
	}

	private static boolean isDate(String s) {
		if (s.length() != 8 && s.length() != 12) return false;
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isDigit(s.charAt(i))) return false;
		}
		return true;
	}

	private void setDateTimePart(String s) {
		startDateTime[0] = Integer.parseInt(s.substring(0, 4));
		startDateTime[1] = Integer.parseInt(s.substring(4, 6));
		startDateTime[2] = Integer.parseInt(s.substring(6, 8));
		// An 8-digit date part has no time, so the start is midnight.
		startDateTime[3] = s.length() >= 12 ? Integer.parseInt(s.substring(8, 10)) : 0;
		startDateTime[4] = s.length() >= 12 ? Integer.parseInt(s.substring(10, 12)) : 0;
	}

	public String getStationID() {
		return stationID;
	}

	public void setStationID(String stationID) {
		this.stationID = stationID;
	}

	public void setStationID(long stationID) {
		setStationID(Long.toString(stationID));
	}

	public boolean isTimeless() {
		// Only the year is checked; setStartDate(null) and an all-zero date part both give 0.
		return startDateTime[0] == 0;
	}

	public boolean matches(WKTimelessFileID id) {
		return isTimeless() && fileID == id.ID;
	}

	/** Sets the start date and time (to the minute); null makes the name timeless. */
	public void setStartDate(Calendar gc) {
		if (gc == null) {
			java.util.Arrays.fill(startDateTime, 0);
			return;
		}
		startDateTime[0] = gc.get(Calendar.YEAR);
		startDateTime[1] = gc.get(Calendar.MONTH) + 1;
		startDateTime[2] = gc.get(Calendar.DAY_OF_MONTH);
		startDateTime[3] = gc.get(Calendar.HOUR_OF_DAY);
		startDateTime[4] = gc.get(Calendar.MINUTE);
	}

	/** @param monthJanEq1 the month, January is 1 */
	public void setYMD(int year, int monthJanEq1, int day) {
		startDateTime[0] = year;
		startDateTime[1] = monthJanEq1;
		startDateTime[2] = day;
		startDateTime[3] = 0;
		startDateTime[4] = 0;
	}

	public GregorianCalendar getStartDate() {
		GregorianCalendar result = getStartDateNoTime();
		result.set(Calendar.HOUR_OF_DAY, startDateTime[3]);
		result.set(Calendar.MINUTE, startDateTime[4]);
		return result;
	}

	public GregorianCalendar getStartDateNoTime() {
		GregorianCalendar result = RawFmtUtils.newGregorianCalendar();
		result.clear();
		// Calendar months start at 0, hence the minus one; clear() first zeroes the milliseconds.
		result.set(startDateTime[0], startDateTime[1] - 1, startDateTime[2], 0, 0, 0);
		return result;
	}

	/** The start time in milliseconds. */
	public long getTime() {
		return getStartDate().getTimeInMillis();
	}

	public int getYear() {
		return startDateTime[0];
	}

	/** January is 1. */
	public int getMonth() {
		return startDateTime[1];
	}

	public int getDate() {
		return startDateTime[2];
	}

	@Override
	public int getHour() {
		return startDateTime[3];
	}

	@Override
	public int getMinute() {
		return startDateTime[4];
	}

	/** yyyyMMdd */
	public String getDatePart() {
		return getDateTimePart().substring(0, 8);
	}

	/** yyyyMMddHHmm */
	public String getDateTimePart() {
		if (isTimeless()) return TIMELESS;
		StringBuilder b = new StringBuilder(12);
		b.append(String.format("%04d", startDateTime[0]));
		// Month, day, hour and minute are written as two unsigned digits, so 2023, 5, 12, 1, 30
		// gives "202305120130".
		for (int i = 1; i < startDateTime.length; i++) RawFmtUtils.toPositive2Digit(startDateTime[i], b);
		return b.toString();
	}

	/** yyyy-MM-dd */
	public String toISODate() {
		return String.format("%04d-%02d-%02d", startDateTime[0], startDateTime[1], startDateTime[2]);
	}

	public String toStringNoExt() {
		// A null station ID writes nothing before the first underscore, and fromString reads that
		// back as an empty station ID.
		return (stationID == null ? "" : stationID) + "_" + getDateTimePart() + "_" + fileID;
	}

	@Override
	public String toString() {
		return toStringNoExt() + EXT;
	}
}
