/*
 * Named start boundaries computed from the earliest timestamp in a RawTrafficData set.
 * getFirstTime takes the earlier of the first observation and the first tally and returns
 * Long.MAX_VALUE when neither exists. Each constant turns that marker into Long.MIN_VALUE, which
 * requiresTrimming reads as no start trim. The hour, midnight and weekday constants move the
 * boundary from the first record to a later trimmed point.
 */
package solvedex.gcfreader;

import solvedex.traffic.formats.IdDesc;
import solvedex.traffic.formats.ObservationRec;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.Calendar;
import java.util.GregorianCalendar;

public enum TrimBoundaryStartEnum implements TrimBoundaryFactory.GetTime, IdDesc {
    first_record {
        @Override
        public long getTime(RawTrafficData d) {
            long time = getFirstTime(d);
            return time != Long.MAX_VALUE ? time : Long.MIN_VALUE;
        }
    },
    first_hour {
        @Override
        public long getTime(RawTrafficData d) {
            long time = getFirstTime(d);
            if (time == Long.MAX_VALUE) {
                return Long.MIN_VALUE;
            }
            GregorianCalendar gc = RawFmtUtils.trimHour(time);
            // The boundary is one hour past the hour-trimmed first time, so the hour holding the
            // first record is left out.
            gc.add(Calendar.HOUR_OF_DAY, 1);
            return gc.getTimeInMillis();
        }
    },
    first_midnight {
        @Override
        public long getTime(RawTrafficData d) {
            long time = getFirstTime(d);
            if (time == Long.MAX_VALUE) {
                return Long.MIN_VALUE;
            }
            GregorianCalendar gc = RawFmtUtils.trimDay(time);
            // A day is always added, so even a first record exactly on a trimmed day start moves
            // the boundary to the next day.
            gc.add(Calendar.DAY_OF_MONTH, 1);
            return gc.getTimeInMillis();
        }
    },
    first_monday {
        @Override
        public long getTime(RawTrafficData d) {
            long time = getFirstTime(d);
            if (time == Long.MAX_VALUE) {
                return Long.MIN_VALUE;
            }
            GregorianCalendar gc = RawFmtUtils.trimDay(time);
            // Advances one day at a time until Monday, at most six steps; if the trimmed first day
            // is already a Monday it is kept, unlike first_midnight.
            while (gc.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                gc.add(Calendar.DAY_OF_MONTH, 1);
            }
            return gc.getTimeInMillis();
        }
    },
    first_tuesday {
        @Override
        public long getTime(RawTrafficData d) {
            long time = getFirstTime(d);
            if (time == Long.MAX_VALUE) {
                return Long.MIN_VALUE;
            }
            GregorianCalendar gc = RawFmtUtils.trimDay(time);
            while (gc.get(Calendar.DAY_OF_WEEK) != Calendar.TUESDAY) {
                gc.add(Calendar.DAY_OF_MONTH, 1);
            }
            return gc.getTimeInMillis();
        }
    };

    @Override
    public abstract long getTime(RawTrafficData d);
    
    public static boolean requiresTrimming(long time) {
        return time != Long.MIN_VALUE;
    }
    
    /**
     * Returns Long.MAX_VALUE when there is no first observation and no first tally; a tally wins
     * only if strictly earlier.
     */
    public static long getFirstTime(RawTrafficData d) {
        long time = Long.MAX_VALUE; // bad value
        ObservationRec[] recs = d.getFirstAndLastObservation();
        if (recs[0] != null) {
            time = recs[0].getTime();
        }
        VehicleTallyRec t = d.getFirstTally();
        if (t != null && t.getTime() < time) {
            time = t.getTime();
        }
        return time;
    }
    
    @Override
    public String getId() {
        return this.name();
    }
    
    @Override
    public String getDescription() {
        return this.name().replace('_', ' ');
    }
    
    @Override
    public String toString() {
        return this.name();
    }
}
