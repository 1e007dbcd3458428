/*
 * Supplies Date-to-String functions for display. Most wrap a SimpleDateFormat built by
 * RawFmtUtils. Each factory method builds a new instance, so callers do not share one
 * SimpleDateFormat, which is not thread-safe. none is a single shared function that returns null.
 */
package solvedex.filemanager;

import solvedex.traffic.formats.RawFmtUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.function.Function;

public class DateFormatFactory {
    public static final Function<Date,String> none = new NoDateFormat();
    
    public static final Function<Date,String> yyyy() {
        return new SimpleDateFormatFunction("yyyy");
    }

    public static final Function<Date,String> ISO8601_DATEONLY() {
        return new SimpleDateFormatFunction(RawFmtUtils.ISO8601_DATEONLY());
    }
    
    public static final Function<Date,String> EEE_MMM_dd() {
        return new SimpleDateFormatFunction("EEE MMM-dd");
    }
    
    public static final Function<Date,String> clever_date() {
        return new CleverDateFormatFunction();
    }
    
    public static final Function<Date,String> yyyy_MM_dd_HH() {
        return new yyyy_MM_dd_HH();
    }
    
    public static final Function<Date,String> EEE_HH_mm() {
        return new SimpleDateFormatFunction("EEE HH:mm");
    }
    
    /**
     * The formatter is built once per instance and reused for every apply call on it.
     */
    static class SimpleDateFormatFunction implements Function<Date,String> {
        public final SimpleDateFormat sdf;
        
        private SimpleDateFormatFunction(String formatStr) {
            this(RawFmtUtils.simpleDateFormat(formatStr));
        }
        
        private SimpleDateFormatFunction(SimpleDateFormat sdf) {
            this.sdf = sdf;
        }
        
        @Override
        public String apply(Date date) {
            return sdf.format(date);
        }
    }
    
    static class yyyy_MM_dd_HH extends SimpleDateFormatFunction {

        private yyyy_MM_dd_HH() {
            super("yyyy-MM-dd HH");
        }

        @Override
        public String apply(Date date) {
            // The base format ends in a space and a two-digit hour. An hour of " 14" returns
            // "14:00", while " 00" drops the last three characters and leaves only the
            // year-month-day part.
            String result = super.apply(date);
            if (!result.endsWith(" 00"))
                return result.substring(result.length()-2) + ":00";//only the hour unless it is midnight
            return result.substring(0, result.length()-3);
        }
    }

    /**
     * Full date on Mondays, day of week and month-day otherwise.
     */
    static class CleverDateFormatFunction implements Function<Date,String> {

        /**
         * Each instance builds its own pair of formatters, so it does not share them with other
         * instances.
         */
        final Function<Date,String> EEE_MMM_dd = EEE_MMM_dd();
        final Function<Date,String> ISO8601_DATEONLY = ISO8601_DATEONLY();

        @Override
        public String apply(Date t) {
            // The day is read through a calendar built by RawFmtUtils. Mondays get the ISO
            // date-only form, and every other day gets the short day name with month and day.
            int dow = RawFmtUtils.newGregorianCalendar(t.getTime()).get(Calendar.DAY_OF_WEEK);
            if (dow == Calendar.MONDAY)
                return ISO8601_DATEONLY.apply(t);
            return EEE_MMM_dd.apply(t);            
        }
    }
    
    static class NoDateFormat implements Function<Date,String> {
        @Override
        public String apply(Date t) {
            // Returns null for every date, including a null date.
            return null;
        }
    }
}
