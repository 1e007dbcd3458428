/*
 * Identifies a survey sequence by a calendar day plus a number within that day, packed as one
 * decimal integer: yyyymmdd followed by two sequence digits. An ID built without a real year keeps
 * year 1000 and packs as the bare sequence number. Ordering, date comparison and the day's start
 * time all derive from these fields.
 */
package solvedex.fieldteam.surveys;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.TimedObject;

public class SurveySequenceID implements Comparable<SurveySequenceID>, TimedObject
{
	/**
	 * The year; values of 1000 or less are stored as 1000.
	 */
	private int year;
	/**
	 * The month, Jan=1, Dec=12.
	 */
	private int monthJanEq1;
	/**
	 * The day of month, starting at 1.
	 */
	private int day;
	
	/**
	 * The date suffix of the identifier.<br>
	 * Guaranteed not to change after object is constructed.
	 */
	public final int sequenceInDay;
	
	public int getYear()
	{
		return year;
	}
	public int getMonthJanEq1()
	{
		return monthJanEq1;
	}
	public boolean hasDate()
	{
		return year > 1000;
	}
	/**
	 * Zero or negative months and days become 1, and any year of 1000 or less becomes 1000, which
	 * hasDate treats as no date.
	 */
	public void setDate(int y, int m, int d)
	{
		year = y > 1000 ? y : 1000;
		monthJanEq1 = m > 0 ? m : 1;
		day  = d > 0 ? d : 1;
	}
	
	/**
	 * Reads four digits of year, two of month and two of day, then takes the rest as the sequence,
	 * so a trailing "07" gives 7.
	 */
	public SurveySequenceID(String value) throws Exception
	{
		this(
			Integer.parseInt(value.substring(0, 4)),
			Integer.parseInt(value.substring(4, 6)),
			Integer.parseInt(value.substring(6, 8)),
			Integer.parseInt(value.substring(8))
			);
	}
	
	public SurveySequenceID(int y, int m, int d, int s)
	{
		setDate(y, m, d);
		sequenceInDay = s;
	}
	
	/**
	 * Gets the date portion without the sequence number suffix, "yyyy-mm-dd".
	 */
	public String getDateStr()
	{
		// Years from 1001 to 1999 count as dated for hasDate but still give null here.
		if (year < 2000)
			return null;
		return getYear() + "-" + (monthJanEq1 < 10 ? "0" : "") + monthJanEq1 + "-" + (day < 10 ? "0" : "") + day;
	}
	public String getDateAsYYYYMMDD()
	{
		if (year < 2000)
			return null;
		return getYear() + (monthJanEq1 < 10 ? "0" : "") + monthJanEq1 + (day < 10 ? "0" : "") + day;
	}
	@Override
	public long getTime()
	{
		return RawFmtUtils.newGregorianCalendar(year, monthJanEq1-1, day, 0).getTimeInMillis();
	}
	
	@Override
    public String toString() 
	{
		return Integer.toString(toInt());
	}

	/**
	 * The day is multiplied by 100 and the sequence added, so month 3, day 15 and sequence 7 end
	 * the number in 031507. A sequence of 100 or more would carry into the day digits.
	 */
	public int toInt()
	{
		if (hasDate())
			return toDateInt() + sequenceInDay;
		return sequenceInDay;
	}
	
	public int toDateInt()
	{
		return year * 1000000 + monthJanEq1 * 10000 + day * 100;
	}
	
	/**
	 * Values under 1000 are taken as bare sequence numbers with no date; larger values are parsed
	 * as a digit string.
	 */
	public static SurveySequenceID fromInt(long sequenceID) throws Exception
	{
		//Only 3 digit IDs
		if (sequenceID < 1000)
			return new SurveySequenceID(0, 0, 0, (int)sequenceID);
		return new SurveySequenceID(Long.toString(sequenceID));
	}
	@Override
	public int compareTo(SurveySequenceID o)
	{
		return toInt() - o.toInt();
	}
	
	public int compareDate(SurveySequenceID other)
	{
		return toDateInt() - other.toDateInt();
	}
	public boolean equalsDate(SurveySequenceID other)
	{
		return compareDate(other) == 0;
	}
	public boolean equalsTime(long startTimeMillis)
	{
		return getTime() == startTimeMillis;
	}
}
