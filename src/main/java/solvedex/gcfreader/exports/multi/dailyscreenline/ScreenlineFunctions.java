package solvedex.gcfreader.exports.multi.dailyscreenline;

import solvedex.domod.WorkDay;

public class ScreenlineFunctions 
{

	public static Number addNumber(Number a, Number b)
	{
		if(a==null && b==null)
			return null;
		if(a==null)
			return b;
		if(b==null)
			return a;
		// The result type follows a only, so a Long plus a Double is truncated to a long, e.g. 3L
		// + 2.7 gives 5.
		if(a instanceof Long)
		{
			long aAsLong = a.longValue()+b.longValue(); 
			return aAsLong;
		}
		else if(a instanceof Integer)
		{
			int aAsInt = a.intValue()+b.intValue(); 
			return aAsInt;
		}
		else
		{
			double aAsDouble = a.doubleValue()+b.doubleValue(); 
			return aAsDouble;
		}
	}
	
	/**
	 * Share of N_E in the total, from 0 to 1; e.g. 300 and 100 give 0.75, and a zero total gives
	 * the even split 0.5.
	 */
	public static Number getSplit(Number N_E, Number S_W)
	{
		if(S_W==null && N_E==null)
			return 0.5; //not available data for A or B directions
		if(S_W==null)
			return 1.0; //not available data for B directions
		if(N_E==null)
			return 0.0; //not available data for A directions
		double d = (N_E.doubleValue()+S_W.doubleValue());
		if(d==0)
			return 0.5;
		else
			return N_E.doubleValue()/d;
	}
	
	
	/**
	 * Returns a NumberedDateValue with its DowSunEq0 set
	 * @param alldowSunEq0_dir1 day values for direction 1
	 * @param alldowSunEq0_dir2 day values for direction 2
	 */
	public static NumberedDateValue getBiggestDay(OneLineDayForDirValues[] alldowSunEq0_dir1, OneLineDayForDirValues[] alldowSunEq0_dir2)
	{
		double result_value = -1;
		int result_dowSunEq0 = -1;
		// A day counts only if its summed volume is nonzero, and ties keep the earliest day,
		// Sunday first.
		for(int dowSunEq0 = 0; dowSunEq0 < 7; dowSunEq0++)
		{
			double v = 0;
			if(alldowSunEq0_dir1[dowSunEq0].Vol!=null)
				v += alldowSunEq0_dir1[dowSunEq0].Vol.doubleValue();
			if(alldowSunEq0_dir2[dowSunEq0].Vol!=null)
				v += alldowSunEq0_dir2[dowSunEq0].Vol.doubleValue();
			if(v != 0 && v > result_value)
			{
				result_value = v;
				result_dowSunEq0 = dowSunEq0;
			}
		}
		NumberedDateValue result = null;
		// result_value stays at -1 when no day had volume, which yields an empty value with
		// hasValue() false.
		if(result_value >= 0.0)
		{
			result = new NumberedDateValue(result_value);
			result.dayOfWeekSunEq0 = result_dowSunEq0;
		}
		else
			result = new NumberedDateValue();
			
		return result;
	}
	
	public static class NumberedDateValue
	{
		public Number value;
		public int dayOfWeekSunEq0;
		public long date;
		
		private NumberedDateValue(double d)
		{
			this.value = d;
		}
		private NumberedDateValue() {}

		public boolean hasValue()
		{
			return this.value!=null;
		}
	}
	
	
	
	/**
	 * Returns the average daily volume over the weekdays
	 * @param alldowSunEq0_dir1 day values for direction 1
	 * @param alldowSunEq0_dir2 day values for direction 2
	 */
	public static Number getAverageWeekday(OneLineDayForDirValues[] alldowSunEq0_dir1, OneLineDayForDirValues[] alldowSunEq0_dir2)
	{
		int count = 0;
		double total = 0;
		// Only the calendar days returned for the Western work week are visited, each being an
		// index into the 7-day arrays.
		for(int dowSunEq0 : WorkDay.WesternWorld.getCalendarDaysOfWeek(false))
		{
			boolean hasResult = false;
			if(alldowSunEq0_dir1[dowSunEq0].Vol!=null)
			{
				total += alldowSunEq0_dir1[dowSunEq0].Vol.doubleValue();
				hasResult = true;
			}
			if(alldowSunEq0_dir2[dowSunEq0].Vol!=null)
			{
				total += alldowSunEq0_dir2[dowSunEq0].Vol.doubleValue();
				hasResult = true;
			}
			// A day with volume in either direction counts once, so the result is the mean of
			// combined two-way daily totals, e.g. 1000 + 1200 over two days gives 1100.
			if(hasResult)
				count++;
		}
		if(count > 0)
			return Double.valueOf(total/((double)count));
		else
			return null;
	}


	
}
