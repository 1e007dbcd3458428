package com.wellalin.trafficsensors2;

import java.util.function.Predicate;

/**
 * Matches two 2-axle vehicles whose axle detections alternate strictly between the two detector
 * lists.
 */
public class PatternCarsFollowing implements Predicate<DetectionCluster>
{
    // First attempt at a dumb implementation
    // TO-DO: a SMART implementation will attempt to find also mis-matched axle pairings and unjumbled out of order detections
    
    protected static boolean passQC(DetectionCluster cluster, int maxRemovedOnOne, int maxRemovedTotal)
    {
        // removed counts detections dropped from each list. The cluster fails if either list lost
        // too many, or if both together did.
        if (cluster.A().removed>maxRemovedOnOne) return false;
        if (cluster.B().removed>maxRemovedOnOne) return false;
        if (cluster.A().removed+cluster.B().removed>maxRemovedTotal) return false;
        
        return true;
    }
    
    protected static boolean passQC(DetectionCluster cluster)
    {
        // The default allows at most one removal per list and two in total.
        return passQC(cluster,1,2);
    }
    
    @Override
    public boolean test(DetectionCluster cluster)
    {
        if (!passQC(cluster)) return false;
        
        return AFirst(cluster) || BFirst(cluster);
    }
    
    private boolean hasMatchingAxleCrossingTimes(DetectionCluster cluster)
    {
        // Axle pairs 0/1 and 2/3 must each have A-to-B times within 20 of each other, meaning each
        // pair moved like one vehicle. Index 3 must exist, which the eight-event sequence check
        // guarantees.
        if (!PatternSimpleCar.match2Axles(cluster,0,20)) return false;
        if (!PatternSimpleCar.match2Axles(cluster,2,20)) return false;
        
        return true; 
    }
    
    public boolean AFirst(DetectionCluster cluster)
    {
        // The eight-event order must interleave A,B across four axles, with A hit first.
        if (!cluster.matchesSequence(0,1,0,1,0,1,0,1)) return false;
        if (!hasMatchingAxleCrossingTimes(cluster)) return false;
        return true;
    }
    
    public boolean BFirst(DetectionCluster cluster)
    {
    	// TODO check order of B detections matches that of A
        if (!cluster.matchesSequence(1,0,1,0,1,0,1,0)) return false;
        if (!hasMatchingAxleCrossingTimes(cluster)) return false;
        return true;
    }
}
