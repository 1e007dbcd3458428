/*
 * Holds one timed count value: the inherited key fields, station fields copied from a station
 * record, a date and time of day, a channel and the count. getTime and setTime convert between
 * these fields and epoch milliseconds through RawFmtUtils calendars. MONTH is stored as 1-12,
 * while Calendar uses 0-11.
 */
package solvedex.traffic.formats.usa;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.TimedObject;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.function.IntSupplier;

public class TMG2022MicromobilityCountRecord extends TMG2022MicromobilityCountRecordValueKey implements TimedObject {
    // 1 character
    public String MCRI = "N";

    // set fields must match station settings
    public void setFromStation(TMG2022MicromobilityStationRecord S) {
        // Only the common station fields are copied, so the station and the count agree on state,
        // agency and station id.
        this.STATION.setFrom(S.COMMON);
    }

    // [mostly taken care of from station] ----------------------------------------------------------
    public final TMG2022MicromobilityStationRecord.CommonStationFields STATION = new TMG2022MicromobilityStationRecord.CommonStationFields(); // no setter needed

    // YEAR MONTH DAY ------------------------------------------------
    public int YEAR;
    public int MONTH; // 1-12
    public int DAY;

    // TIME ----------------------------------------------------------------------------------------------------------
    @Override
    public long getTime() {
        // MONTH - 1 turns the stored month into Calendar's zero-based form. For example, MONTH 3
        // becomes Calendar.MARCH (2).
        GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(YEAR, MONTH - 1, DAY, CST.HOUR);
        gc.set(Calendar.MINUTE, CST.MINUTE);
        return gc.getTimeInMillis();
    }

    public void setTime(long time) {
        GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(time);
        YEAR = gc.get(Calendar.YEAR);
        // The + 1 undoes Calendar's zero-based month so that MONTH stays in 1-12.
        MONTH = gc.get(Calendar.MONTH) + 1;
        DAY = gc.get(Calendar.DATE);
        CST.HOUR = gc.get(Calendar.HOUR_OF_DAY);
        CST.MINUTE = gc.get(Calendar.MINUTE);
    }

    public MilitaryTime CST = new MilitaryTime();

    // Channel ID
    public int CI;

    // count
    public int COUNTS;

    public static class MilitaryTime implements IntSupplier {
        private int HOUR;
        private int MINUTE;
        @Override
        public int getAsInt() {
            // The time is packed as HHMM, so 14:05 gives 1405.
            return HOUR*100 + MINUTE;
        }

        // intentionally does nothing
        public void set(int value){}

        public String toString(){
            // HOUR*100, a colon and the unpadded MINUTE are printed, so 14:05 shows as 1400:5.
            return HOUR*100 + ":" + MINUTE;
        }

    }

    // Utility Methods ----------------------------------------------------------------------------------------------------------
    public String toString() {
        return CST.toString() + " = "+ COUNTS + " [" + super.toString() + "]";
    }
}
