/*
 * Links a left and a right observation treated as the same vehicle, together with the bucket that
 * created the pair. Speed, length and time differences are all right minus left. The length
 * comparison uses the method held by the bucket's parent as ldc, and the time difference adds the
 * bucket's addTime.
 */
package solvedex.matchvehiclesets;

import solvedex.domod.DecimalFormatEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.TimedObject;

public class MatchVehiclePair implements TimedObject {

    public final OneSideVehicle left;
    public final OneSideVehicle right;
    private MatchVehicleSetsBucket parent;
    protected final long matchTime;

    protected MatchVehiclePair(OneSideVehicle l, OneSideVehicle r, long mTime, MatchVehicleSetsBucket p) {
        left = l;
        right = r;
        matchTime = mTime;
        parent = p;
    }
    
    /**
     * Deletion clears only left.pair, which is the field isDeleted reads; the right side is not
     * touched.
     */
    public void delete() {
        left.pair = null;
    }

    public boolean isDeleted() {
        return left.pair==null;
    }

    @Override
    public long getTime() {
        // Used as a TimedObject, a pair takes the time of its left observation.
        return left.getTime();
    }

    public double getSpeedDiff() {
        return right.getSpeedKph() - left.getSpeedKph();
    }
    public double getLengthDiff() {
        return parent.parent.ldc.get(left.vehicle, right.vehicle);
    }

    public long getLeftChannelID() {
        return left.vehicle.channelID;
    }
    public double getLeftLength() {
        return parent.parent.ldc.getLength(left.vehicle);
    }

    public int getRightVClass() {
        return right.getTCValue();
    }

    public long getTimeDiff() {
        // Left at 10:00:00, right at 10:00:45 and an addTime of -5000 give 45000 - 5000 = 40000
        // ms.
        return (right.getTime() - left.getTime()) + parent.addTime;
    }

    /**
     * @param lengthM
     * @param speedKph
     * @return 0 if within bounds, 1 or -1 if the length difference is too large or too small,
     * 2 or -2 if the speed difference is too large or too small.
     */
    public int checkBounds(double lengthM, double speedKph) {
        // Length is checked before speed, and a difference equal to its limit passes. With limits
        // of 2 m and 10 km/h, a length difference of -2.5 returns -1, while a length difference of
        // 1 with a speed difference of 12 returns 2.
        double lengthDiff = getLengthDiff();
        if (lengthDiff > lengthM) {
            return 1;
        }
        if (lengthDiff < -lengthM) {
            return -1;
        }
        double speedDiff = getSpeedDiff();
        if (speedDiff > speedKph) {
            return 2;
        }
        if (speedDiff < -speedKph) {
            return -2;
        }
        return 0;
    }

    @Override
    public String toString() {
        // The time difference is shown in whole seconds, truncated toward zero, followed by the
        // left/right class values and the length difference.
        long timeDiff = getTimeDiff();
        return RawFmtUtils.ISO8601_format(left.getTime()) + " "
                + RawFmtUtils.ISO8601_format(right.getTime()) + " "
                + (timeDiff / 1000) + " "
                + left.getTCValue() + "/" + right.getTCValue() + " "
                + DecimalFormatEnum.df2.apply(this.getLengthDiff());
    }
}
