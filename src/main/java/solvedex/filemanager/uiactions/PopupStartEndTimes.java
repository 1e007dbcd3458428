/*
 * Asks the user for times through a UserInteraction popup. getOneTime asks for one split point.
 * getStartAndEnd asks for a first time, then a last time, then an optional d h m s shift, and
 * packs the answers into a PopupStartEndTimesResult. A cancelled or rejected answer at any step
 * makes the whole call return null. Entry "0" is matched by IsAllPredicate, and the code treats a
 * zero time as no bound.
 */
package solvedex.filemanager.uiactions;

import solvedex.filemanager.UserInteraction;
import solvedex.gcfreader.exports.VehicleFilterFactory;
import solvedex.traffic.formats.ObservationRec;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;

import java.text.SimpleDateFormat;
import java.util.function.Predicate;

public class PopupStartEndTimes {
    
    final String TITLE;
    final UserInteraction popup;
    
    PopupStartEndTimes(String title, UserInteraction popup) {
        this.TITLE = title;
        this.popup = popup;
    }
    
    public Long getOneTime(RawTrafficData outputFile, String FORMAT) throws Exception
    {
        SimpleDateFormat sdf = RawFmtUtils.simpleDateFormat(FORMAT);
        final String helpID = null;
        final IsAllPredicate isAll = new IsAllPredicate("0");
        final String ENTER_0_FOR_ALL = "Enter 0 for all";
        
        return popup.promptDate(TITLE, "Enter split point\n" + ENTER_0_FOR_ALL, FORMAT, null, isAll, helpID);
        
        
    }
    
    public PopupStartEndTimesResult getStartAndEnd(RawTrafficData outputFile, String FORMAT, boolean requestShift) throws Exception
    {
        ObservationRec[] times = outputFile.getFirstAndLastObservation();
        // A file with no observations returns null at once, before any prompt is shown.
        if ( times[0] == null ) return null;
        final long firstVehicleTime = times[0].getTime();
        
        SimpleDateFormat sdf = RawFmtUtils.simpleDateFormat(FORMAT);
        final String helpID = null;
        final IsAllPredicate isAll = new IsAllPredicate("0");
        final String ENTER_0_FOR_ALL = "Enter 0 for all";
        
        // The suggested value is the first observation's own time, formatted with the given
        // pattern.
        Long selectStart = popup.promptDate(TITLE, "Enter time of first observation\n" + ENTER_0_FOR_ALL, FORMAT,
                                         sdf.format(firstVehicleTime), isAll, helpID);
        Long selectEnd = 0L;
        if ( selectStart == null ) return null;
        // Keeping the suggested first-observation time unchanged returns null, just as cancelling
        // does, so no result is built.
        if ( selectStart == firstVehicleTime ) return null;
        if ( selectStart < 0 ) return null;
        
        // A zero start means no start bound, and the end prompt is skipped, so selectEnd stays 0.
        if ( selectStart == 0 ) {
            ;
        } else {
            selectEnd = popup.promptDate(TITLE, "Enter time of last observation\n" + ENTER_0_FOR_ALL,
                                         FORMAT, 
                                         sdf.format(selectStart + RawFmtUtils.MSEC_IN_HOUR), isAll, helpID);
        
            if ( selectEnd == null ) {
                return null;
            }
            if ( selectEnd < 0 ) return null;
            // A zero end is accepted as an open end; an end earlier than the start, such as start
            // 10:00 and end 09:00, returns null.
            if ( selectEnd > 0 && selectEnd < selectStart ) 
                return null;
        }

        PopupStartEndTimesResult result = new PopupStartEndTimesResult();
        
        if ( requestShift ) {

            final String shiftTimeStr = popup.promptString(
                    TITLE, 
                    new String[] { "Enter the amount of time (days, hours, minutes and seconds)" 
                                   + " to shift the selected observations. Format the value using spaces", 
                        "d h m s.", 
                        "Any value may be negative"
                    }, 
                    "0 1 0 0", 
                    true, 
                    helpID);

            if ( shiftTimeStr == null ) return null;

            // The text is split on single spaces into ints, so "0 0 2 5" becomes [0, 0, 2, 5];
            // dhms stays null when no shift was requested.
            result.dhms = RawFmtUtils.splitInt(shiftTimeStr, ' ');
        
        }
        
        // A predicate is created only when at least one bound is non-zero; otherwise withinTime
        // stays null, which stands for all observations.
        if ( selectStart > 0 || selectEnd > 0 ) {
            result.withinTime = new VehicleFilterFactory.TimeframePredicate();
            if ( selectStart > 0 ) {
                result.withinTime.setStartTime(selectStart);
            }
            if ( selectEnd > 0) {
                result.withinTime.setEndTime(selectEnd);
            }
        }
        
        return result;
    }
    
    public static class PopupStartEndTimesResult {
        public int[] dhms;
        public VehicleFilterFactory.TimeframePredicate withinTime = null;
        
        /**
         * Needs dhms with at least four entries, so it only works after a shift was requested. For
         * [0, 0, 2, 5] it gives 2*60000 + 5*1000 = 125000 ms, and negative parts shift backwards.
         */
        public long getShiftAmount()
        {
            return   dhms[0] * RawFmtUtils.MSEC_IN_DAY + dhms[1] * RawFmtUtils.MSEC_IN_HOUR 
                   + dhms[2] * 60000 + dhms[3] * 1000;
        }
    }
    
    static class IsAllPredicate implements Predicate<String> {
        private final String ID;
        IsAllPredicate(String ID) {
            this.ID = ID;
        }
        @Override
        public boolean test(String t) {
            // The match is exact text, so "00" or " 0" is not treated as all, and a null argument
            // would throw.
            return t.equals(ID);
        }        
    }
}
