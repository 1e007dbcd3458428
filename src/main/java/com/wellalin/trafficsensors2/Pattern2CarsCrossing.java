/*
 * Matches two two-axle cars whose detections alternate between the detectors, the first car
 * starting on detector 0 and the second on detector 1, or the reverse. The cluster must pass the
 * cars-following quality check. match2Axles must also accept the axles starting at indices 0 and 2
 * within MAX_ACCELERATION_TIME.
 */
package com.wellalin.trafficsensors2;

import java.util.function.Predicate;

public class Pattern2CarsCrossing implements Predicate<DetectionCluster> {
    
    /**
     * Also serves as the tolerance in Pattern3CarsCrossing.hasMatching2AxleCrossingTimes.
     */
    protected static final int MAX_ACCELERATION_TIME = 20;
    
    @Override
    public boolean test(DetectionCluster cluster) {
        if (!PatternCarsFollowing.passQC(cluster)) return false;
        return AFirst(cluster) || BFirst(cluster);
    }

    private boolean hasMatchingAxleCrossingTimes(DetectionCluster cluster) {
        if (!PatternSimpleCar.match2Axles(cluster, 0, MAX_ACCELERATION_TIME)) return false;
        if (!PatternSimpleCar.match2Axles(cluster, 2, MAX_ACCELERATION_TIME)) return false;

        return true;
    }

    public boolean AFirst(DetectionCluster cluster){
        if (!cluster.matchesSequence(0,1,0,1, 1,0,1,0)) return false;
        if (!hasMatchingAxleCrossingTimes(cluster)) return false;
        return true;
    }

    public boolean BFirst(DetectionCluster cluster){
        if (!cluster.matchesSequence(1,0,1,0, 0,1,0,1)) return false;
        if (!hasMatchingAxleCrossingTimes(cluster)) return false;
        return true;
    }
}
