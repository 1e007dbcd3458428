/*
 * Builds Function<Number,String> formatters that turn header numbers into display text: dates,
 * booleans, unit conversions, decimal and percent patterns, scaled or rounded integers and
 * durations. It also builds a text extractor. Header fields get a formatter from the static get*
 * methods and call apply once per value. Every formatter except Format10080AsTimeOfDay returns
 * null for a null input. SimpleDateFormat and DecimalFormat are not thread-safe, so an instance
 * that holds one should not be used from several threads at once.
 */
package solvedex.gcftags;

import solvedex.traffic.formats.RawFmtUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.function.Function;

public class GCFValueFieldFormats {
	
	public static class DateFieldFormat
		implements Function<Number,String>
	{
		final SimpleDateFormat sdf;
		public DateFieldFormat(String pattern) {
			this.sdf = RawFmtUtils.simpleDateFormat(pattern);
		}
		@Override
		public String apply(Number t) {
			if (null == t)
				return null;
			// Zero counts as no date and gives null rather than the epoch.
			if (0 == t.longValue())
				return null;
			// DateFormat.format reads the long as milliseconds since the epoch.
			return sdf.format(t.longValue());
		}
	}
	
	public static class Boolean_YN
		implements Function<Number,String>
	{
		@Override
		public String apply(Number t) {
			if (null == t)
				return null;
			// Any positive value is true; zero, negatives and NaN give "N".
			return (t.doubleValue() > 0) ? "Y" : "N";
		}		
	}

	public static class Boolean_TF
		implements Function<Number,String>
	{
		@Override
		public String apply(Number t) {
			if (null == t)
				return null;
			return (t.doubleValue() > 0) ? "TRUE" : "FALSE";
		}		
	}
	public static class Speed_MPH
		implements Function<Number,String>
	{
		@Override
		public String apply(Number kph) {
			if (null == kph)
				return null;
			// Example: 100 km/h / 1.60934 = 62.14, which rounds to "62".
			double mph = kph.doubleValue() / 1.60934;
			return Integer.toString((int)Math.rint(mph));
		}
	}

	public static class Distance_Miles
		implements Function<Number,String>
	{
		private final DecimalFormat df;

		public Distance_Miles(String pattern) {
			df = new DecimalFormat(pattern);
		}

		@Override
		public String apply(Number km) {
			if (null == km)
				return null;
			// Example: 10 km gives 6.2137 miles, shown as "6.2" with the "0.0" pattern that
			// getDistance passes.
			double miles = km.doubleValue() / 1.60934;
			return df.format(miles);
		}
	}

	public static class FormatAsDecimal
		implements Function<Number,String>
	{
		private final DecimalFormat df;
		public FormatAsDecimal(String pattern) {
			df = new DecimalFormat(pattern);
		}
		@Override
		public String apply(Number value) {
			if (null == value)
				return null;
			return df.format(value.doubleValue());
		}
	}	
	
	public static class FormatAsPercent
		implements Function<Number,String>
	{
		private final DecimalFormat df;
		public FormatAsPercent(String pattern) {
			df = new DecimalFormat(pattern);
		}
		@Override
		public String apply(Number value) {
			if (null == value)
				return null;
			// Scales by 100 first, so 0.125 with pattern "0.0" gives "12.5".
			return df.format(value.doubleValue() * 100.0);
		}
	}
	
	public static class FormatAsInteger
		implements Function<Number,String>
	{
		@Override
		public String apply(Number value) {
			if (null == value)
				return null;
			// Math.rint rounds halves to the even integer: 2.5 gives "2" and 3.5 gives "4".
			// Subclasses change only fmtInt.
			return fmtInt((int) Math.rint(value.doubleValue()));
		}
		protected String fmtInt(int value) {
			return Integer.toString(value);
		}
	}
	
	/**
	 * Rounds the number to a step that grows with its magnitude
	 * (1, 10, 50, 500 or 5000).
	 */
	public static class FormatAsSmartInt
		implements Function<Number,String>
	{
		@Override
		public String apply(Number value) {
			if (null == value)
				return null;
			// Example: 347 takes divisor 50, and 347/50 = 6.94 rounds to 7, giving "350"; 12345
			// takes 5000, and 2.469 rounds to 2, giving "10000". Negative values fall into the
			// first branch and are only rounded to whole numbers.
			int divisor = 0;
			if (value.doubleValue() < 10) {
				divisor = 1;
			} else if (value.doubleValue() < 100) {
				divisor = 10;
			} else if (value.doubleValue() < 1000) {
				divisor = 50;
			} else if (value.doubleValue() < 10000) {
				divisor = 500;
			} else {
				divisor = 5000;
			}
			double rounded = Math.rint(value.doubleValue() / divisor);
			return Long.toString((long)(divisor * rounded));
		}
	}

	/**
	 * If the number is between 0 and 9, it will be formatted with a 0 prefix, ie 08
	 *
	 */
	public static class FormatAsPositive2DigitInteger
		extends FormatAsInteger 
	{
		/**
		 * Negatives get no padding: -3 stays "-3", and 123 stays "123".
		 */
		protected String fmtInt(int result) {
			if (result < 0)
				return Integer.toString(result);
			StringBuilder f = new StringBuilder();
			if (result < 10)
				f.append('0');
			f.append(result);
			return f.toString();
		}
	}

	public static abstract class FormatWithDivisor
		extends FormatAsInteger
	{
		private DecimalFormat f000 = new DecimalFormat("#,##0");
		/**
		 * Subclass constructors set this; the default of 1 only adds grouping.
		 */
		protected int divisor = 1;

		@Override
		protected String fmtInt(int result) {
			// Integer division truncates the rounded value: 1,999,999 with FormatAsMillions gives
			// "1", and 12,345,678 with FormatAsThousands gives "12,345".
			return f000.format(result / divisor);
		}

	}
	public static class FormatAsThousands
		extends FormatWithDivisor
	{
		public FormatAsThousands() {
			divisor = 1000;
		}
	}
	public static class FormatAsMillions
		extends FormatWithDivisor
	{
		public FormatAsMillions() {
			divisor = 1000000;
		}
	}

	public static class Duration_HR
		implements Function<Number,String> 
	{
		private FormatAsInteger formatter = new FormatAsInteger();

		@Override
		public String apply( Number value )
		{
			if (null == value)
				return null;
			// The input is divided by RawFmtUtils.MSEC_IN_HOUR, and the quotient is rounded as
			// FormatAsInteger does.
			return formatter.apply(value.doubleValue() / RawFmtUtils.MSEC_IN_HOUR);
		}
	
	}

	public static class Duration_DAYHR
		implements Function<Number,String> 
	{
		private FormatAsPositive2DigitInteger formatter = new FormatAsPositive2DigitInteger(); 

		@Override
		public String apply(Number t) {
			if (null == t)
				return null;
			// Negative inputs skip the split and come back through Double.toString, for example
			// "-5.0".
			if (t.doubleValue() < 0)
				return Double.toString(t.doubleValue());
			double days = t.doubleValue() % 24;
			double hours = t.doubleValue() - days;
			return formatter.apply(days) + " d " + formatter.apply(hours) + " h";
		}
	}

	public static class Format10080AsTimeOfDay
		implements Function<Number,String>
	{
		@Override
		public String apply(Number t) {
			// intValue drops any fraction. The whole number goes to RawFmtUtils.DOWHourMin and is
			// shown with toHHmm.
			int minutes10080 = t.intValue();
			return RawFmtUtils.DOWHourMin.createFromMinutes(minutes10080).toHHmm();
		}
	}

	public static Function<Number,String> getBoolean(String value) {
		// A null argument or any value other than "yn" (in any case) gives the TRUE/FALSE form.
		if (null != value)
			if (value.equalsIgnoreCase("yn"))
				return new Boolean_YN(); 
		return new Boolean_TF();
	}

	public static Function<Number,String> getDate(String value) {
		return new DateFieldFormat( value);
	}

	public static Function<Number,String> getSpeed(String value) {
		// Any unit starting with "m" in any case, such as "mph", converts to mph. Other units keep
		// the number as a rounded integer.
		if (value.toLowerCase().startsWith("m"))
				return new Speed_MPH();
		return new FormatAsInteger();
	}
	
	public static Function<Number,String> getDistance(String value) {
		// Only units beginning with "mile" convert, to one decimal place.
		if (value.toLowerCase().startsWith("mile"))
			return new Distance_Miles("0.0");
		return new FormatAsInteger();
	}
	
	public static Function<Number,String> getTimeDuration(String value) {
		// "dayhr" in any case selects the day/hour form; anything else rounds to hours.
		if (value.toLowerCase().equals("dayhr"))
			return new Duration_DAYHR();
		return new Duration_HR();
	}
	
	public static Function<Number,String> getAsInteger() {
		return new FormatAsInteger();
	}

	public static Function<Number,String> getAsDecimalFormat(String pattern) {
		return new FormatAsDecimal(pattern);
	}

	public static Function<Number,String> getAsPercentFormat(String pattern) {
		return new FormatAsPercent(pattern);
	}

	public static Function<Number,String> getFormat(String f) {
		// A leading '0' or '#' marks a DecimalFormat pattern. A leading '%' marks a percent
		// pattern once the sign and the blanks after it are removed, so "% 0.0" becomes "0.0".
		// Keywords match ignoring case. Anything else returns null, which callers must handle.
		if (f.startsWith("0") || f.startsWith("#")) 
			return getAsDecimalFormat(f);
		if (f.startsWith("%"))
			return getAsPercentFormat(f.substring(1).trim());
		if (f.equalsIgnoreCase("thousands"))
			return new FormatAsThousands();
		if (f.equalsIgnoreCase("millions"))
			return new FormatAsMillions();
		if (f.equalsIgnoreCase("smartint"))
			return new FormatAsSmartInt();
		if (f.equalsIgnoreCase("time10080"))
			return new Format10080AsTimeOfDay();
		return null;
	}

	/**
	 * Extract portion of a text
	 */
	public static Function<String,String> getAsTextExtractor(String pattern) {
		TextExtractor result = new TextExtractor();
		result.setPattern(pattern);
		return result;
	}


}
