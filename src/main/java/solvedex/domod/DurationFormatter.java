/*
 * Turns a span of milliseconds into text such as "1 d, 2 h, 5 m". apply(long) splits the value
 * into whole days, hours, minutes and seconds, and toString joins the non-zero parts. The public
 * flags set zero padding, commas, spaces and a seconds part, and must be set before apply is
 * called.
 */
package solvedex.domod;

import solvedex.traffic.formats.RawFmtUtils;

import java.util.function.LongFunction;

public class DurationFormatter implements LongFunction<String> {

    public boolean padZero = false;
    public boolean addComma = true;
    public boolean addSpace = true;
    public boolean addSeconds = false;
    
    public String apply(int days, int hours, int minutes) {
        // Converts the three parts back to milliseconds so one path handles both overloads.
        long msecs = days*RawFmtUtils.MSEC_IN_DAY + hours*RawFmtUtils.MSEC_IN_HOUR 
                + minutes*60*1000;
        return apply(msecs);
    }
    
    public String apply(long msecs) {
        // Each unit is taken off by floor division and subtracted before the next: a 125,500 ms
        // remainder after days and hours gives 2 m and 5 s, and the last 500 ms are dropped.
        double _days = msecs/(double)RawFmtUtils.MSEC_IN_DAY;
        int days = (int)Math.floor(_days);
        msecs -= days*RawFmtUtils.MSEC_IN_DAY;
        
        double _hours = msecs/(double)RawFmtUtils.MSEC_IN_HOUR;
        int hours = (int)Math.floor(_hours);
        msecs -= hours*RawFmtUtils.MSEC_IN_HOUR;

        double _minutes = msecs/(double)(60*1000);
        int minutes = (int)Math.floor(_minutes);
        msecs -= minutes*60*1000;

        double _seconds = msecs/(double)1000;
        int seconds = (int)Math.floor(_seconds);

        return toString(days,hours,minutes,seconds);
    }
    
    public String toString(int days, int hours, int minutes, int seconds) {
        StringBuilder result = new StringBuilder();

        if (days>0) {
            result.append(days);
            if (addSpace)
                result.append(' ');
            result.append('d');
        }
        
        if (hours>0) {
            // A later part is preceded by ", " when addComma is set and by a single space
            // otherwise, so the defaults give "1 d, 2 h".
            if (result.length()>0) {
                if (addComma) result.append(',');
                result.append(' ');
            }
            // Padding applies to hours, minutes and seconds below 10 but never to days.
            if (padZero && hours<10) result.append('0');
            result.append(hours);
            if (addSpace)
                result.append(' ');
            result.append('h');
        }
        
        // Minutes print even when zero if nothing came before, so 0 ms gives "0 m" while exactly 3
        // hours gives "3 h".
        if (minutes>0 || result.length()==0) {
            if (result.length()>0) {
                if (addComma) result.append(',');
                result.append(' ');
            }
            if (padZero && minutes<10) result.append('0');
            result.append(minutes);
            if (addSpace)
                result.append(' ');
            result.append('m');
        }
        
        // With addSeconds, 30,000 ms gives "0 m, 30 s" because the minutes step has already
        // written "0 m".
        if (addSeconds && (seconds>0 || result.length()==0)) {
            if (result.length()>0) {
                if (addComma) result.append(',');
                result.append(' ');
            }
            if (padZero && seconds<10) result.append('0');
            result.append(seconds);
            if (addSpace)
                result.append(' ');
            result.append('s');
        }
        
        return result.toString();
    }
}
