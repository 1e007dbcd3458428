/*
 * Wraps one vehicle record for the stats, keeping its timestamp, the treated TC value and access
 * to its speed. Direction and the four public flags are filled in by MicroStatReport.accept after
 * construction, so they are unset until then.
 */
package solvedex.gcfreader.reports.microstats;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.TimedObject;
import solvedex.traffic.formats.VehicleRec;

public class MicroStatObservation implements TimedObject {
    public final MicroStatTimestamp time;
    private final VehicleRec vehicle;
    private final int TC;
    public ChannelDirEnum dir;

    public boolean isMajorMobility;
    public boolean isTruck;
    public boolean passedSpeed;
    public boolean passedTC;

    public MicroStatObservation(MicroStatTimestamp t, VehicleRec v, int tc) {
        this.time = t;
        this.vehicle = v;
        this.TC = tc;
    }

    @Override
    public long getTime() {
        return time.getTime();
    }

    public boolean isNE_or_SW() {
        // Requires dir to have been assigned by the report first.
        return dir.isNorthOrEast();
    }

    public int getTCValue() {
        return TC;
    }

    public double speedKph() {
        return vehicle.speedKph;
    }

    public int getSpeedKph() {
        // Rounds to the nearest whole km/h, e.g. 49.5 becomes 50.
        return (int) Math.round(speedKph());
    }

}
