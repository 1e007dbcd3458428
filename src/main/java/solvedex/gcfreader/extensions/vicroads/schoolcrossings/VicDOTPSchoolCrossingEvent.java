/*
 * Holds one classified observation from a school crossing survey, built from a timestamp whose day
 * start, hour and minute are derived once in the constructor. The export code then fills in the
 * ID, direction, classification and speed, and the nested context carries the crossing flags and
 * linked IDs that the field enum reads as CSV columns.
 */
package solvedex.gcfreader.extensions.vicroads.schoolcrossings;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawFmtUtils;

/** A single raw data event.
 * There is no concept of time period here. */
public class VicDOTPSchoolCrossingEvent {
    public long  eventID;
    /** time at which the sample was taken */
    public final long     time;    
    public final long     date;
    public final int      hod;
    public final int      minute;
    public boolean        cardinalDirection;
    public ChannelDirEnum compassDirection;
    public final VicDOTPSchoolCrossingEventContext context = new VicDOTPSchoolCrossingEventContext();
    /** all other properties are mutually exclusive. */
    public VicDOTPSchoolCrossingClassification TC;
    public double         speedKph;
    
    /**
     * The date is the millisecond time at the start of the same day, so events on one day share it
     * while time keeps the full stamp.
     */
    public VicDOTPSchoolCrossingEvent(long dateAndTime) {
        this.time = dateAndTime;
        this.date = RawFmtUtils.trimDay(dateAndTime).getTimeInMillis();
        this.hod = RawFmtUtils.getHour(dateAndTime);
        this.minute = RawFmtUtils.getMinute(dateAndTime);
    }

    public static class VicDOTPSchoolCrossingEventContext {
        /**
         * Defaults to present; the other flags start false and the ID fields at 0 until set.
         */
        public boolean supervisorIsPresent = true;
        public int WaitingTimeSecs;
        public boolean DriveThrough = false;
        public long DriveThroughID;
        public boolean NearDriveThrough = false;
        public long NearDriveThroughID;
        public boolean NearMiss = false;
        public long NearMissID;
        public boolean VehicleStoppedWithin40m = false;
    }
}
