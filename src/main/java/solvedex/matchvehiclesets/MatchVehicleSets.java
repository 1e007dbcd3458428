/*
 * Groups vehicle records from two stations into hourly buckets and pairs them by time. The
 * constructor scans the left records for their time span, creates one bucket per hour from the
 * first record to the last, links the buckets in order and fills each one with the left vehicles
 * of the chosen direction. match then puts each right vehicle of that direction into the bucket of
 * its shifted time and has every bucket build its pairs. computeLengthByClassFactors reads those
 * pairs, so match must run before it gives any counts.
 */
package solvedex.matchvehiclesets;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.VehicleRec;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MatchVehicleSets {
    private final List<MatchVehicleSetsBucket>    buckets      = new ArrayList<>();
    private final Map<Long, MatchVehicleSetsBucket> bucketsIndex = new HashMap<>();
    
    public final ChannelDirEnum dir;
    protected final ComputeLengthDiffMethodEnum ldc;
    /**
     * Largest time gap still allowed for a pair; it is passed to each bucket's buildPairs.
     */
    private final long  MAX_TIME_TOLERANCE; 

    public MatchVehicleSets(RawTrafficDataStation S,
            Iterable<? extends VehicleRec> left, 
            ChannelDirEnum direction,
            long timeTolerance) {
        // Sets the length comparison to leftLength_rightWheelbase.
        this(S,left,direction,ComputeLengthDiffMethodEnum.leftLength_rightWheelbase,timeTolerance);
    }
    
    public MatchVehicleSets(RawTrafficDataStation S,
                            Iterable<? extends VehicleRec> left, 
                            ChannelDirEnum direction,
                            ComputeLengthDiffMethodEnum ldc,
                            long timeTolerance) {
        dir = direction;
        this.ldc = ldc;
        this.MAX_TIME_TOLERANCE = timeTolerance;

        int HOURS_PER_BUCKET = 1;
        
        //If the data spans more than a year, KILL.
        long minTime = Long.MAX_VALUE, maxTime = Long.MIN_VALUE;
        // The span covers every left record whatever its direction, so there are also buckets for
        // hours where only other directions appear.
        for(VehicleRec vr : left) {
            if(vr.getTime() < minTime) minTime = vr.getTime();
            if(vr.getTime() > maxTime) maxTime = vr.getTime();
        }
        // A span over 365 days stops construction; RuntimeException here is the static helper
        // below, which throws.
        if(maxTime - minTime > RawFmtUtils.MSEC_IN_DAY * 365L) {
            RuntimeException("Too much data: " + (maxTime-minTime));
        }
        
        //Create a list of hour bound buckets.
        GregorianCalendar calendar = RawFmtUtils.trimHour(minTime);
        // Makes one bucket per hour from the hour holding minTime up to maxTime, so every left
        // time has a bucket that getBucket can find.
        while(calendar.getTimeInMillis() <= maxTime) {
            MatchVehicleSetsBucket bucket = new MatchVehicleSetsBucket(this, 
                                                calendar.getTimeInMillis());
                // Links the buckets both ways in time order.
                if(buckets.size() > 0) {
                    bucket.previous = buckets.get(buckets.size()-1);
                    bucket.previous.next = bucket;
                }   
            buckets.add( bucket );
            // The key is the trimmed hour in millis, the same value getBucket computes.
            bucketsIndex.put(calendar.getTimeInMillis(), bucket);
            calendar.add(Calendar.HOUR_OF_DAY, HOURS_PER_BUCKET);
        }
        
        // id counts every left record, skipped ones included, so indexOfFirstVehicle is a position
        // in the full left sequence.
        int id = 0;
        for (VehicleRec vrLeft : left) {
            if(S.getChannel(vrLeft.channelID).to1.getDir() != dir) { id++; continue; }
            MatchVehicleSetsBucket bucket = getBucket(vrLeft.getTime());
            // A vehicle's ID is its index within its bucket's left list.
            bucket.vehicles_left.add(new OneSideVehicle(bucket.vehicles_left.size(),vrLeft));
            if(bucket.vehicles_left.size() == 1) bucket.indexOfFirstVehicle = id;
            id++;
        }
    }
    
    public static void RuntimeException(String msg) { throw new RuntimeException(msg); }
    
    public List<MatchVehicleSetsBucket>    getBuckets() { return buckets; }
    
    
    /*
     * Sequence:
     * - Vehicles were added to buckets in the constructor.
     * - Now, add vehicles to the same buckets & build the matches.
     */
    public void match(RawTrafficDataStation rightS,
            Iterable<? extends VehicleRec> rightSide,
            long addTime) {//td from ComputeClockDifference to simulate the MatchVehicleSets to work with time synched data (of a DIFFERENT link)
        for (VehicleRec rightVeh : rightSide) {
            if(rightS.getChannel(rightVeh.channelID).to1.getDir() != dir) { continue; }
            // Shifting by addTime puts right times on the left clock; a right vehicle whose
            // shifted hour has no bucket is dropped.
            long compareTime = rightVeh.getTime() + addTime;
            MatchVehicleSetsBucket bucket = getBucket(compareTime);
            if (bucket != null) { 
                bucket.vehicles_right.add(new OneSideVehicle(bucket.vehicles_right.size(),rightVeh));
                // Only buckets that receive a right vehicle get addTime; the others keep their
                // current value, zero if it was never set.
                bucket.addTime = addTime;
            }
        }
        // Every bucket rebuilds its pairs; a bucket with no right vehicles ends up with none.
        for(MatchVehicleSetsBucket bucket : buckets) {
            bucket.buildPairs(MAX_TIME_TOLERANCE);
        }
    }
    
    private MatchVehicleSetsBucket getBucket(long time) {
        Long t = RawFmtUtils.trimHour(time).getTimeInMillis();
        return bucketsIndex.get(t);
    }
 
    /*
     * Builds length-by-class factors from the matched pairs that fall within
     * the length and speed bounds.
     */
    public LengthByClassFactors computeLengthByClassFactors(double lengthBinWidth, int maxTC,
                                                            double maxLengthDiff, double maxSpeedDiff) {
        LengthByClassFactors result = new LengthByClassFactors(lengthBinWidth, maxTC);

        for (MatchVehicleSetsBucket bucket : this.getBuckets()) {
            for (MatchVehiclePair pair : bucket.pairs()) {
                // Only pairs whose checkBounds result is 0 are counted.
                if (pair.checkBounds(maxLengthDiff, maxSpeedDiff) == 0) {
                    result.add(pair.getLeftLength(), pair.getRightVClass());
                }
            }
        }
        return result;
    }
    
}
