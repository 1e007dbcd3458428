/*
 * Chooses and builds time axes at fixed step sizes: 15 minutes, hourly, daily and yearly, plus an
 * inert other. Each constant answers useThisIncrement for the data's interval count, tally
 * duration and span. createAxis snaps the first and last data times with RawFmtUtils trimming and
 * moves the end forward by one unit, so the axis covers the whole last period. calculateTickValues
 * then walks a calendar from lower to upper inclusive, one step at a time, and getTickMarkLabel
 * supplies the matching date formatter.
 */
package solvedex.filemanager;

import solvedex.formats.reports.AxisTimeData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.TallyDurationEnum;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.Function;

public enum HackedDateAxis_Increment {
    /**
     * Placeholder increment that is never chosen by useThisIncrement and returns null ticks and a
     * null axis, so callers must not use it to build an axis.
     */
    other {
        /**
         * default: specified by programmer.
         */
        @Override
        public List<Date> calculateTickValues(double length, Date lower, Date upper) {
            return null;
        }

        @Override
        public boolean useThisIncrement(AxisTimeData t) {
            return false;
        }

        @Override
        public HackedDateAxis createAxis(AxisTimeData t) {
            return null;
        }

        @Override
        public Function<Date, String> getTickMarkLabel(HackedDateAxis_FormatOptions opts) {
            return DateFormatFactory.none;
        }
    },
    m15 {
        public HackedDateAxis createAxis(long first, long last) {
            return new HackedDateAxis(
                    this,
                    HackedDateAxis.Interval.MINUTE_15,
                    new Date(first),
                    new Date(last)
            );
        }

        @Override
        public List<Date> calculateTickValues(
                double length,
                Date lower,
                Date upper) {
            List<Date> result = new ArrayList<>();
            // Ticks start from the calendar trimHour returns for lower, not from lower itself,
            // then advance in 15-minute steps while not after upper.
            Calendar calendar = RawFmtUtils.trimHour(lower.getTime());
            while (calendar.getTimeInMillis() <= upper.getTime()) {
                result.add(calendar.getTime());
                calendar.add(GregorianCalendar.MINUTE, 15);
            }
            return result;
        }

        @Override
        public boolean useThisIncrement(AxisTimeData t) {
            // Rejects data with more than 24 intervals, then accepts only a 15-minute tally
            // duration.
            if (t.numberOfIntervals() > 24) {
                return false;
            }
            if (t.getTD() == TallyDurationEnum.m15) {
                return true;
            }
            return false;
        }

        @Override
        public HackedDateAxis createAxis(AxisTimeData t) {
            // Both ends are hour-trimmed and the end is pushed one hour later, so the last
            // 15-minute tally falls inside the axis.
            GregorianCalendar start = RawFmtUtils.newGregorianCalendar(t.getFirst().getValue().longValue());
            RawFmtUtils.trimHour(start);
            GregorianCalendar last = RawFmtUtils.newGregorianCalendar(t.getLast().getValue().longValue());
            RawFmtUtils.trimHour(last);
            last.add(GregorianCalendar.HOUR_OF_DAY, 1);

            return createAxis(start.getTimeInMillis(), last.getTimeInMillis());
        }

        @Override
        public Function<Date, String> getTickMarkLabel(HackedDateAxis_FormatOptions opts) {
            return DateFormatFactory.EEE_HH_mm();
        }
    },
    hourly {
        private HackedDateAxis createAxis(long first, long last) {
            return new HackedDateAxis(
                    this,
                    HackedDateAxis.Interval.HOUR_6,
                    new Date(first),
                    new Date(last)
            );
        }

        @Override
        public List<Date> calculateTickValues(
                double length,
                Date lower,
                Date upper) {
            // The step grows with the visible span: 24 hours or less gives 1-hour ticks, up to 72
            // gives 2, up to 168 gives 4, beyond that 12. A 100-hour span gives 4-hour steps and
            // about 26 ticks.
            final long span = upper.getTime() - lower.getTime();
            int HOUR_STEPS = 1;

            if (span <= 24L * RawFmtUtils.MSEC_IN_HOUR) {
                HOUR_STEPS = 1;
            } else if (span <= 72L * RawFmtUtils.MSEC_IN_HOUR) {
                HOUR_STEPS = 2;
            } else if (span <= 168L * RawFmtUtils.MSEC_IN_HOUR) {
                HOUR_STEPS = 4;
            } else {
                HOUR_STEPS = 12;
            }

            List<Date> result = new ArrayList<>();
            // Unlike m15, stepping starts at lower itself, so tick positions follow wherever the
            // axis bounds were set.
            Calendar calendar = RawFmtUtils.newGregorianCalendar(lower.getTime());
            while (calendar.getTimeInMillis() <= upper.getTime()) {
                result.add(calendar.getTime());
                calendar.add(GregorianCalendar.HOUR, HOUR_STEPS);
            }
            return result;
        }

        @Override
        public boolean useThisIncrement(AxisTimeData t) {
            if (t.numberOfIntervals() < 2) {
                return false;
            }
            if (t.getTD() == TallyDurationEnum.hr) {
                return true;
            }
            // Integer division truncates whole hours, so a sub-hour tally spanning 2 hours 59
            // minutes gives 2 and is not accepted; 3 hours or more is.
            if (t.getTD().isSubHour() && t.getSpan() / RawFmtUtils.MSEC_IN_HOUR > 2) {
                return true;
            }
            return false;
        }

        @Override
        public HackedDateAxis createAxis(AxisTimeData t) {
            GregorianCalendar start = RawFmtUtils.newGregorianCalendar(t.getFirst().getValue().longValue());
            RawFmtUtils.trimHour(start);
            GregorianCalendar last = RawFmtUtils.newGregorianCalendar(t.getLast().getValue().longValue());
            RawFmtUtils.trimHour(last);
            last.add(GregorianCalendar.HOUR_OF_DAY, 1);

            return createAxis(start.getTimeInMillis(), last.getTimeInMillis());
        }

        @Override
        public Function<Date, String> getTickMarkLabel(HackedDateAxis_FormatOptions opts) {
            return DateFormatFactory.yyyy_MM_dd_HH();
        }
    },
    daily {
        private HackedDateAxis createAxis(long first, long last) {
            return new HackedDateAxis(
                    this,
                    HackedDateAxis.Interval.DAY,
                    new Date(first),
                    new Date(last)
            );
        }

        @Override
        public List<Date> calculateTickValues(
                double length,
                Date lower,
                Date upper) {
            List<Date> result = new ArrayList<>();
            Calendar calendar = RawFmtUtils.newGregorianCalendar(lower.getTime());
            while (calendar.getTimeInMillis() <= upper.getTime()) {
                result.add(calendar.getTime());
                calendar.add(GregorianCalendar.DAY_OF_MONTH, 1);
            }
            return result;
        }

        @Override
        public boolean useThisIncrement(AxisTimeData t) {
            if (t.numberOfIntervals() < 2) {
                return false;
            }
            if (t.getTD() == TallyDurationEnum.day) {
                return true;
            }
            // Any tally duration ordered before month qualifies once the span exceeds 2 days,
            // relying on TallyDurationEnum's declaration order.
            if (t.getTD().ordinal() < TallyDurationEnum.month.ordinal() && t.getSpanInDays() > 2) {
                return true;
            }
            return false;
        }

        @Override
        public HackedDateAxis createAxis(AxisTimeData t) {
            // Day-trimmed start and a day-trimmed end plus one day, so data ending mid-day still
            // gets a full last day.
            GregorianCalendar start = RawFmtUtils.newGregorianCalendar(t.getFirst().getValue().longValue());
            RawFmtUtils.trimDay(start);
            GregorianCalendar last = RawFmtUtils.newGregorianCalendar(t.getLast().getValue().longValue());
            RawFmtUtils.trimDay(last);
            last.add(GregorianCalendar.DAY_OF_MONTH, 1);

            return createAxis(start.getTimeInMillis(), last.getTimeInMillis());
        }

        @Override
        public Function<Date, String> getTickMarkLabel(HackedDateAxis_FormatOptions opts) {
            // The clever, day and iso options each pick their own formatter; any other value
            // reaches the ISO date-only fallback after the switch.
            switch (opts.DailyFormat) {
                case clever:
                    return DateFormatFactory.clever_date();
                case day:
                    return DateFormatFactory.EEE_MMM_dd();
                case iso:
                    return DateFormatFactory.ISO8601_DATEONLY();
                default:
            }
            return DateFormatFactory.ISO8601_DATEONLY();
        }
    },
    yearly {
        private HackedDateAxis createAxis(long first, long last) {
            return new HackedDateAxis(
                    this, HackedDateAxis.Interval.YEAR, new Date(first), new Date(last));
        }

        @Override
        public List<Date> calculateTickValues(
                double length,
                Date lower,
                Date upper) {
            List<Date> result = new ArrayList<>();
            Calendar calendar = RawFmtUtils.newGregorianCalendar(lower.getTime());
            while (calendar.getTimeInMillis() <= upper.getTime()) {
                result.add(calendar.getTime());
                calendar.add(GregorianCalendar.YEAR, 1);
            }
            return result;
        }

        @Override
        public boolean useThisIncrement(AxisTimeData t) {
            if (t.numberOfIntervals() < 2) {
                return false;
            }
            if (t.getTD() == TallyDurationEnum.year) {
                return true;
            }
            // Tally durations up to day in enum order qualify once the span exceeds 365 days, so
            // 400 days of daily data gets yearly ticks.
            if (t.getTD().ordinal() <= TallyDurationEnum.day.ordinal() && t.getSpanInDays() > 365) {
                return true;
            }
            return false;
        }

        @Override
        public HackedDateAxis createAxis(AxisTimeData t) {

            // trimYear takes the raw millis and returns the trimmed calendar, and the end is moved
            // one year later.
            GregorianCalendar start = RawFmtUtils.trimYear(t.getFirst().getValue().longValue());
            GregorianCalendar last = RawFmtUtils.trimYear(t.getLast().getValue().longValue());
            last.add(GregorianCalendar.YEAR, 1);

            return createAxis(
                    start.getTimeInMillis(),
                    last.getTimeInMillis());
        }

        @Override
        public Function<Date, String> getTickMarkLabel(HackedDateAxis_FormatOptions opts) {
            return DateFormatFactory.yyyy();
        }
    }
    ;

    /**
     * return false if the bounds/interval are not correct.
     *
     * @param t
     * @return
     */
    public abstract boolean useThisIncrement(AxisTimeData t);

    public abstract HackedDateAxis createAxis(AxisTimeData t);

    /**
     * Max is one day later when daily, etc
     *
     * @param length
     * @param lower
     * @param upper
     * @return
     */
    public abstract List<Date> calculateTickValues(
            double length,
            Date lower,
            Date upper);

    public abstract Function<Date, String> getTickMarkLabel(HackedDateAxis_FormatOptions opts);

}
