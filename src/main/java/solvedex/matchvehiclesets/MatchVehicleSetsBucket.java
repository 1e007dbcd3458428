/*
 * Holds one hour of a matching run: the left and right vehicles that fell in that hour and the
 * pairs built between them. MatchVehicleSets fills both lists, sets addTime and then calls
 * buildPairs. buildPairs matches each left vehicle to the right vehicle with the nearest shifted
 * time inside this bucket only and never looks at the previous or next bucket. pairs() then
 * returns the result sorted by time, and buckets sort among themselves by their hour start.
 */
package solvedex.matchvehiclesets;

import solvedex.traffic.formats.TimedObject;
import solvedex.traffic.formats.operators.SortByTime;

import java.util.ArrayList;
import java.util.List;

public class MatchVehicleSetsBucket implements TimedObject,Comparable<TimedObject> {

    /**
     * Offset added to right times so they can be compared with left times; MatchVehicleSets.match
     * sets it.
     */
    public long addTime; // this is the offset

    /**
     * Hour start in millis, which is also this bucket's key in the index.
     */
    private final long time; // this will be the hour (long version)

    protected int indexOfFirstVehicle; // this may not be used (depends on speed of bucket creation)

    protected final List<OneSideVehicle> vehicles_left = new ArrayList<>();

    protected final List<OneSideVehicle> vehicles_right = new ArrayList<>();

    private final List<MatchVehiclePair> pairs = new ArrayList<>();

    public Iterable<MatchVehiclePair> pairs() {
        return pairs;
    }

    protected final MatchVehicleSets parent;

    protected MatchVehicleSetsBucket previous, next;

    protected MatchVehicleSetsBucket(MatchVehicleSets p, long t) {
        this.parent = p;
        this.time = t;
    }

    @Override
    public String toString() {
        return Long.toString(time);
    }

    @Override
    public long getTime(){
        return time;
    }
    
    public int getCountLeft() {
        return vehicles_left.size();
    }

    public int getCountRight() {
        return vehicles_right.size();
    }

    @Override
    public int compareTo(TimedObject o){
        // Returns the sign of the difference instead of casting it to int, since that cast could
        // overflow and flip the sign for large gaps.
        long timeDiff= this.getTime()-o.getTime();

        if (timeDiff==0) return 0;
        return timeDiff>0? 1:-1;
    }

    protected void buildPairs(long maxCompareTimeDiff) {
        // Clearing first lets buildPairs run again on the same bucket.
        pairs.clear();
        ArrayList<MatchVehiclePair> newPairs = new ArrayList<>();
        //Original Pass
        for (OneSideVehicle left : vehicles_left) {
            OneSideVehicle bestRightMatch = null;
            long bestMatchTime = Long.MAX_VALUE;

            for (OneSideVehicle right : vehicles_right) {
                //left = right + AvgPairTime
                //left - right - AvgPairTime =0
                long timeDiff = Math.abs(right.getTime() - left.getTime() + addTime);
                if (timeDiff < maxCompareTimeDiff) {
                    // Strict < keeps the first right vehicle in list order when there is a tie.
                    if (timeDiff < bestMatchTime) {
                        bestMatchTime = timeDiff;
                        bestRightMatch = right;
                    }
                }
            }
            if (bestRightMatch != null) {
                if(bestRightMatch.pair == null){
                    bestRightMatch.pair = new MatchVehiclePair(left, bestRightMatch, bestMatchTime, this);
                    left.pair = bestRightMatch.pair;
                    newPairs.add(bestRightMatch.pair);
                }else{
                    // A right vehicle that is already claimed moves to this left vehicle only if
                    // it is strictly closer; the old pair is deleted and filtered out below.
                    if(bestMatchTime < bestRightMatch.pair.matchTime){
                        bestRightMatch.pair.delete();
                        bestRightMatch.pair = new MatchVehiclePair(left, bestRightMatch, bestMatchTime, this);
                        left.pair = bestRightMatch.pair;
                        newPairs.add(bestRightMatch.pair);
                    }
                }
            }
        }
        
        // Second pass: left vehicles whose pair is still null take the nearest unclaimed right
        // vehicle within the same tolerance.
        for(OneSideVehicle left : vehicles_left){
            if(left.pair == null){
                OneSideVehicle bestRightMatch = null;
                long bestMatchTime = Long.MAX_VALUE;

                //TODO needs another fast(er) way to be done.
                for (OneSideVehicle right : vehicles_right) {
                    if(right.pair == null){
                        long timeDiff = Math.abs(right.getTime() - left.getTime() + addTime);
                        if (timeDiff < maxCompareTimeDiff) {
                            if (timeDiff < bestMatchTime) {
                                bestMatchTime = timeDiff;
                                bestRightMatch = right;
                            }
                        }
                    }
                }
                if(bestRightMatch != null){
                    bestRightMatch.pair = new MatchVehiclePair(left, bestRightMatch, bestMatchTime, this);
                    left.pair = bestRightMatch.pair;
                    newPairs.add(bestRightMatch.pair);
                }
            }
        }
        // newPairs may hold pairs that were later replaced; only the ones not deleted are kept.
        for(MatchVehiclePair nP : newPairs){
            if(!nP.isDeleted()) {
                pairs.add(nP);
            }
        }
        

        SortByTime.sort(pairs);
        
    }

}
