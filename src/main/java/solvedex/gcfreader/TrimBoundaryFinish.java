/*
 * Resolves the end point of a trim into a millisecond time for a RawTrafficData set. An instance
 * holds either a named boundary from VariableBoundaryEnum or a range kind with a count, filled by
 * parse or fromHours. getTime then hands off to the enum constant or to the range's getTime with
 * start and number. Long.MAX_VALUE means no finish boundary, which requiresTrimming checks.
 */
package solvedex.gcfreader;

import solvedex.traffic.formats.IdDesc;
import solvedex.traffic.formats.ObservationRec;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.GregorianCalendar;

public class TrimBoundaryFinish {
    /**
     * parse and fromHours set exactly one of otherBoundary and wkRange, and getTime and toString
     * rely on one of them being non-null.
     */
    private VariableBoundaryEnum otherBoundary; // if set, then there is no specific value
    private TrimBoundaryFactory.TrimBoundaryFinishValueRange wkRange; // if set, then have a number (days, hours)
    private int number; // for hours, num hours.  for days, num days..
    
    /**
     * Named finish boundaries derived from the data's last timestamp; each constant returns
     * Long.MAX_VALUE when the data holds neither an observation nor a tally.
     */
    public enum VariableBoundaryEnum implements IdDesc {
        last_record {
            @Override
            public long getTime(RawTrafficData d, long start) {
                long time = getLastTime(d);
                // getLastTime's Long.MIN_VALUE marker becomes Long.MAX_VALUE so that empty data
                // means no finish limit, not a limit before all records.
                return time != Long.MIN_VALUE ? time : Long.MAX_VALUE;
            }

            @Override
            public int getNumber() {
                return 0;
            }
        },
        last_hour {
            @Override
            public long getTime(RawTrafficData d, long start) {
                long time = getLastTime(d);
                if (time == Long.MIN_VALUE) {
                    return Long.MAX_VALUE;
                }
                GregorianCalendar gc = RawFmtUtils.trimHour(time);
                return gc.getTimeInMillis();
            }

            @Override
            public int getNumber() {
                return 0;
            }
        },
        last_midnight {
            @Override
            public long getTime(RawTrafficData d, long start) {
                long time = getLastTime(d);
                if (time == Long.MIN_VALUE) {
                    return Long.MAX_VALUE;
                }
                GregorianCalendar gc = RawFmtUtils.trimDay(time);
                return gc.getTimeInMillis();
            }

            @Override
            public int getNumber() {
                return 0;
            }
        };
        
        /**
         * Parses the text after the first underscore as a number; each constant overrides this to
         * return 0, since suffixes like "record" would make Integer.parseInt throw
         * NumberFormatException.
         */
        public int getNumber() {
            int pos = this.name().indexOf('_');
            if (pos > -1) {
                return Integer.parseInt(this.name().substring(pos+1));
            }
            return 0;
        }
        
        @Override
        public String getId() {
            return this.name();
        }
        
        @Override
        public String getDescription() {
            // For example, last_midnight is shown as "last midnight".
            return this.name().replace('_', ' ');
        }
        
        public abstract long getTime(RawTrafficData d, long start);
        
        /**
         * Returns Long.MIN_VALUE when the data has no last observation and no last tally; expects
         * getFirstAndLastObservation to return at least two slots.
         */
        public static long getLastTime(RawTrafficData d) {
            long time = Long.MIN_VALUE; // bad value
            ObservationRec[] recs = d.getFirstAndLastObservation();
            if (recs[1] != null) {
                time = recs[1].getTime();
            }
            VehicleTallyRec t = d.getLastTally();
            if (t != null && t.getTimeActualEnd() > time) { // compare using the tally's actual end time
                time = t.getTime(); // the tally's own time, not its end time
            }
            return time;
        }
    }
    
    /**
     * Tries, in order, an exact enum name, a positive integer meaning hours, the prefixes "hour",
     * "day" and "month" followed by one separator character ("day_3" gives 3 days), and finally a
     * lowercased text with a number before a 'd' ("7 days" gives 7 days). A null or unmatched name
     * returns null. A non-numeric suffix after a prefix makes Integer.parseInt throw out of parse.
     */
    public static TrimBoundaryFinish parse(String name) {
        if (name == null) {
            return null;
        }
        TrimBoundaryFinish result = new TrimBoundaryFinish();
        try {
            // valueOf throws for names that are not constants; catching that leaves otherBoundary
            // null so the other forms are tried.
            result.otherBoundary = VariableBoundaryEnum.valueOf(name);
        } catch (Exception ex) {}
        if (result.otherBoundary != null) {
            return result; // it's a match
        }
        int hours = 0;
        try {
            hours = Integer.parseInt(name);
        } catch (Exception ex) {}
        // Zero and negative numbers fall through, so "0" or "-3" end up matching nothing and
        // return null.
        if (hours > 0) {
            result.wkRange = TrimBoundaryFactory.TrimBoundaryFinishValueRange.hours;
            result.number = hours;
            return result;
        } 
        // These prefix checks are case-sensitive because the name is lowercased only afterwards;
        // substring skips the prefix and one character after it.
        if (name.startsWith("hour")) {
            result.wkRange = TrimBoundaryFactory.TrimBoundaryFinishValueRange.hours;
            result.number = Integer.parseInt(name.substring(5));
            return result;
        } 
        if (name.startsWith("day")) {
            result.wkRange = TrimBoundaryFactory.TrimBoundaryFinishValueRange.days;
            result.number = Integer.parseInt(name.substring(4));
            return result;
        }
        if (name.startsWith("month")) {
            result.wkRange = TrimBoundaryFactory.TrimBoundaryFinishValueRange.months;
            result.number = Integer.parseInt(name.substring(6));
            return result;
        }
        name = name.toLowerCase();
        int dpos = name.indexOf('d');
        // dpos must be above 0, so a number must come before the 'd': "d3" matches nothing.
        if (dpos > 0) {
            result.wkRange = TrimBoundaryFactory.TrimBoundaryFinishValueRange.days;
            result.number = Integer.parseInt(name.substring(0, dpos).trim());
        } 
        if (result.wkRange != null) {
            return result;
        }
        return null;
    }
    
    public static TrimBoundaryFinish fromHours(int hours) {
        TrimBoundaryFinish result = new TrimBoundaryFinish();
        result.wkRange = TrimBoundaryFactory.TrimBoundaryFinishValueRange.hours;
        result.number = hours;
        return result;
    }
    
    public int getNumber() {
        return number;
    }
    
    /**
     * The start argument is passed through to the range's calculation; the enum constants shown do
     * not use it.
     */
    public long getTime(RawTrafficData d, long start) {
        if (otherBoundary != null) {
            return otherBoundary.getTime(d, start);
        }
        return wkRange.getTime(d, start, number);
    }
    
    public TrimBoundaryFactory.TrimBoundaryFinishValueRange getRange() {
        return wkRange;
    }
    
    /**
     * @return will return true unless time is Long.MAX_VALUE (no finish boundary)
     */
    public static boolean requiresTrimming(long time) {
        return time != Long.MAX_VALUE;
    }
    
    @Override
    public String toString() {
        if (otherBoundary != null) {
            return otherBoundary.name();
        }
        // Either the constant's name or the range's own rendering of number.
        return wkRange.toString(number);
    }
    
}
