/*
 * Describes how to trim or cut raw traffic data by time. A start rule (GetTime) and a finish rule
 * (TrimBoundaryFinish) combine in TrimInfo to give a period, which is turned into a
 * TimeframeFilter. Start rules are either TrimBoundaryStartEnum constants or fixed dates, and
 * TrimBoundaryFinishValueRange adds a count of hours, days or months to a start. CutAndShiftInfo
 * separately holds a cut window, given as a start and an hour count, plus a shift in hours.
 */
package solvedex.gcfreader;

import solvedex.domod.TimeframeFilter;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class TrimBoundaryFactory {
    /**
     * Tries an enum constant name first, then any key containing '-' is parsed as a date such as
     * "2011-10-14". Otherwise the enum lookup failure is rethrown; a null key gives null.
     */
    public static GetTime createStart(String key) throws Exception {
        if (key==null) return null;
        try {
            return TrimBoundaryStartEnum.valueOf(key);
        } catch (Exception ex) {
            if (key.indexOf('-') > -1) {
                return new GetTimeFromStartDate(key);
            } else {
                throw ex;
            }
        }
    }

    /**
     * A fixed start given in milliseconds prints with hour precision.
     */
    public static GetTime createStart(long date) {
        return new GetTimeFromStartDate(date, TrimBoundaryFinishValueRange.hours);
    }

    public interface GetTime {
        public long getTime(RawTrafficData d);
    }

    /**
     * A fixed start: getTime ignores the data, and sdf is used only to format the value in
     * toString.
     */
    public static class GetTimeFromStartDate  implements GetTime {
        private final long time;
        private final SimpleDateFormat sdf;
        public GetTimeFromStartDate(int year, int monthJanEq1, int day, int hour) {
            // Hour 0 is treated as date-only, so a midnight start prints as yyyy-MM-dd.
            if (hour > 0) {
                sdf = RawFmtUtils.simpleDateFormat("yyyy-MM-dd HH");
            } else {
                sdf = RawFmtUtils.simpleDateFormat("yyyy-MM-dd");
            }
            // Calendar months are 0-based, hence the subtraction.
            time = RawFmtUtils.newGregorianCalendar(year, monthJanEq1 - 1, day, hour).getTimeInMillis();
        }

        public GetTimeFromStartDate(String c) throws ParseException {
            // A length of 10 means a date only, and lengths 11 and 12 are rejected. Longer text is
            // cut to the hour, with a 'T' separator turned into a space: "2011-10-14T10:30:00"
            // becomes "2011-10-14 10".
            if (c.length() == 10) {
                sdf = RawFmtUtils.simpleDateFormat("yyyy-MM-dd");
            } else if (c.length() < 13) {
                throw new ParseException(c,0); //only 2011-10-14 10 will be read as hours
            } else {
                c = c.substring(0, 13);
                if (c.charAt(10) == 'T') {
                    c = c.substring(0,10) + " " + c.substring(11);
                }
                sdf = RawFmtUtils.simpleDateFormat("yyyy-MM-dd HH");
            }
            time = sdf.parse(c).getTime();
        }

        private GetTimeFromStartDate(long startTime, TrimBoundaryFinishValueRange r) {
            this.time = startTime;
            // Any range other than hours, months included, prints as a date only.
            if (r == TrimBoundaryFinishValueRange.hours) {
                sdf = RawFmtUtils.simpleDateFormat("yyyy-MM-dd HH");
            } else {
                sdf = RawFmtUtils.simpleDateFormat("yyyy-MM-dd");
            }
        }

        public long getTime(RawTrafficData d) {
            return time;
        }

        @Override
        public String toString() {
            return sdf.format(time);
        }
    }


    public static class TrimInfo {
        public GetTime start;
        public TrimBoundaryFinish finish;
        public String addUserToFX;
        public boolean errorIfAllDataRemoved;
        public final String fileName;
        public File inputFile;

        public String getStartRule_Deprecated() {
            return start.toString();
        }

        public String getFinishRule_Deprecated() {
            return finish.toString();
        }

        private TrimInfo(String fn) {
            fileName = fn;
        }

        public long getStartTime() {
            // Only fixed-date starts report a time here; enum starts give 0.
            if (start instanceof GetTimeFromStartDate) {
                GetTimeFromStartDate g = (GetTimeFromStartDate) start;
                return g.time;
            } else {
                return 0;
            }
        }

        public long getFinishTime(RawTrafficData data) {
            // The finish is always measured from the start resolved against this data.
            long startTime = start.getTime(data);
            return finish.getTime(data, startTime);
        }

        @Override
        public String toString() {
            return start + " " + finish;
        }

        public int getFinishNumber() {
            return finish.getNumber();
        }

        public TrimBoundaryFinishValueRange getFinishRange() {
            return finish.getRange();
        }



        public static TrimInfo fromStartAndFinishRule_Deprecated(String fileName, String trim_start, String trim_finish) throws Exception {
            TrimInfo result = new TrimInfo(fileName);
            result.start = createStart(trim_start.trim());
            result.finish = TrimBoundaryFinish.parse(trim_finish.trim());
            return result;
        }

        /**
         * @param hours 0 for a date-only start such as 2012-06-04
         */
        public static TrimInfo fromHours(String fn, int year, int monthJanEq1, int day, int hours, int durationInHours) {
            TrimInfo result = new TrimInfo(fn);
            result.start = new GetTimeFromStartDate(year, monthJanEq1, day, hours);
            result.finish = TrimBoundaryFinish.fromHours(durationInHours);
            return result;
        }

        public static TrimInfo fromNextHour(String fn, long firstTime, int hours) {
            GregorianCalendar startTime = RawFmtUtils.trimHour(firstTime);
            startTime.add(Calendar.HOUR_OF_DAY, +1);
            // Starts at the next whole hour: a first time of 10:25 is trimmed to 10:00 and then
            // moved to 11:00.
            return fromHours(fn, startTime.getTimeInMillis(), hours);
        }


        public static TrimInfo fromNextDay(String fn, long firstTime, int days) {
            GregorianCalendar startTime = RawFmtUtils.trimDay(firstTime);
            startTime.add(Calendar.DATE, +1);
            // Same as fromNextHour, but with whole days: the start is the midnight after
            // firstTime.
            return fromDays(fn, startTime.getTimeInMillis(), days);
        }

        public static TrimInfo fromHours(String fn, long startTime, int hours) {
            TrimInfo result = new TrimInfo(fn);
            result.start = new GetTimeFromStartDate(startTime, TrimBoundaryFinishValueRange.hours);
            // The finish is built as text and parsed back; for hours, 24 becomes "hour_24".
            result.finish = TrimBoundaryFinish.parse(TrimBoundaryFinishValueRange.hours.toString(hours));
            return result;
        }

        public static TrimInfo fromDays(String fn, long startTime, int days) {
            TrimInfo result = new TrimInfo(fn);
            result.start = new GetTimeFromStartDate(startTime, TrimBoundaryFinishValueRange.days);
            result.finish = TrimBoundaryFinish.parse(TrimBoundaryFinishValueRange.days.toString(days));
            return result;
        }

        public static TrimInfo fromMonths(String fn, long startTime, int months) {
            TrimInfo result = new TrimInfo(fn);
            result.start = new GetTimeFromStartDate(startTime, TrimBoundaryFinishValueRange.months);
            result.finish = TrimBoundaryFinish.parse(TrimBoundaryFinishValueRange.months.toString(months));
            return result;
        }


        public TimeframeFilter newIncludeThisTime(RawTrafficData data, boolean updateSR) {
            TimeframeFilter result = new TimeframeFilter();
            long startTime = start.getTime(data);
            long finishTime = finish.getTime(data, startTime);
            result.addPeriod(startTime, finishTime);
            // Returns null when neither boundary needs trimming. Otherwise, with updateSR set, it
            // also overwrites the station's SR in the data header with the filter's period.
            if (TrimBoundaryStartEnum.requiresTrimming(startTime) || TrimBoundaryFinish.requiresTrimming(finishTime)) {
                if (updateSR) data.header.S.SR.copyFrom(result);
            } else {
                result = null;
            }
            return result;
        }
    }





    public enum TrimBoundaryFinishValueRange  {
        hours {
            @Override
            public long getTime(RawTrafficData d, long start, int number) {
                return getTime(d, start, Calendar.HOUR_OF_DAY, number);
            }
        },
        days {
            @Override
            public long getTime(RawTrafficData d, long start, int number) {
                return getTime(d, start, Calendar.DATE, number);
            }
        },
        months {
            @Override
            public long getTime(RawTrafficData d, long start, int number) {
                return getTime(d, start, Calendar.MONTH, number);
            }
        };

        protected long getTime(RawTrafficData d, long start, int calendarField, int amount) {
            // Long.MIN_VALUE stands for "no start", in which case the first time in the data is
            // used.
            if (start == Long.MIN_VALUE) {
                start = TrimBoundaryStartEnum.getFirstTime(d);
            }
            GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(start);
            // Calendar arithmetic follows real month lengths; for example, 31 January plus one
            // month gives the last day of February.
            gc.add(calendarField, amount);
            return gc.getTimeInMillis();
        }

        public abstract long getTime(RawTrafficData d, long start, int number);

        
        public String toString(int number) {
            // Drops the trailing 's' of the constant name: days with 3 gives "day_3", the form
            // TrimBoundaryFinish.parse is given.
            return name().substring(0, name().length() - 1) + "_" + number;
        }
    }

    
    public static class CutAndShiftInfo {
        public final String fileName;
        public GetTime cutstart;
        public int cuthours;
        public int shifthours;
        
        public CutAndShiftInfo(String fn) {
            this.fileName = fn;
        }

        public void setCutTimes(long start, long finish) {
            cutstart = createStart(start);
            // The cut is stored as a start plus a whole number of hours, as computed by
            // hoursDifference.
            cuthours = RawFmtUtils.hoursDifference(start,finish);
        }

        public void setShiftDays(int value) {
            // Days become hours: 2 days gives 48.
            shifthours = value * 24;
        }

        public long shiftMSecs() {
            return shifthours * RawFmtUtils.MSEC_IN_HOUR;
        }

        public long getCutEndTime(RawTrafficData d) {
            GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(cutstart.getTime(d));
            // The end is the cut start plus cuthours, added through the calendar and not by fixed
            // milliseconds.
            gc.add(Calendar.HOUR_OF_DAY, cuthours);
            return gc.getTimeInMillis();
        }
    }

}
