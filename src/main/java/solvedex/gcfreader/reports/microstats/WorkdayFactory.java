/*
 * Parses day and time text into timestamp predicates, returning null for null or unrecognised
 * input.
 */
package solvedex.gcfreader.reports.microstats;

import solvedex.traffic.formats.RawFmtUtils;

public class WorkdayFactory {
    public static MicroStatTimestampPredicate fromDayText(String value) {
        
        if (value == null) {
            return null;
        }
        
        if (value.equals("true") || value.equals("workday")) {
            return MicroStatDayFilter.getWorkday(true);
        }
        
        if (value.equals("false") || value.equals("weekend")) {
            return MicroStatDayFilter.getWorkday(false);
        }

        // Single digits 0 to 6 select a day of week; they are checked before the D and W prefixes.
        for (int i = 0; i < 7; i++) {
            if (value.equals(Integer.toString(i))) {
                return MicroStatDayFilter.getDOW(i);
            }
        }
        
        // The D and W prefixes parse the rest of the text as an integer, so "D3" gives index 3; a
        // non-numeric rest throws NumberFormatException.
        if (value.startsWith("D")) {
           return new MicroStatSurveyDayIndexPredicate(Integer.parseInt(value.substring(1))); 
        }
        
        if (value.startsWith("W")) {
            return new MicroStatVirtualWeekdayPredicate(Integer.parseInt(value.substring(1))); 
        }
        
        return null;
    }

    public static MicroStatTimestampPredicate fromTimeText(String value) {
        
        if (value == null) {
            return null;
        }
        
        int pos1 = value.indexOf(':');
        
        // The colon must exist and must not be the first character, so ":30" and "0730" both give
        // null.
        if (pos1 < 1) {
            return null;
        }
        
        int minutes = 60;
        
        int pos2 = value.indexOf(' ', pos1 + 1);
        
        int[] HM;
        
        // The space is searched after the colon, so any space found puts pos2 at 2 or more. "07:30
        // 15" splits "07:30" into ints and takes 15 minutes, while "07:30" alone keeps the
        // 60-minute default.
        if (pos2 > 1) {
            HM = RawFmtUtils.splitInt(value.substring(0, pos2), ':');
            minutes = Integer.parseInt(value.substring(pos2+1));
        } else {
            HM = RawFmtUtils.splitInt(value, ':');
        }
        
        return new MicroStatVirtualTimePeriodPredicate(HM, minutes);
        
    }
}
