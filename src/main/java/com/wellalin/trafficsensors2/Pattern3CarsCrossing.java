/*
 * Matches three two-axle vehicles whose twelve detections alternate between the detectors, with
 * the middle vehicle starting on the opposite detector from the outer two. test accepts either
 * starting detector once the cars-following quality check passes.
 */
package com.wellalin.trafficsensors2;

import java.util.function.Predicate;

public class Pattern3CarsCrossing implements Predicate<DetectionCluster> {
    //look at the ways 3 cars could cross, starting on either hose

    @Override
    public boolean test(DetectionCluster cluster) {
        if (!PatternCarsFollowing.passQC(cluster, 3, 4)) return false;
        return AFirst(cluster) || BFirst(cluster);

    }

    /**
     * match2Axles checks each vehicle's axles starting at indices 0, 2 and 4, using the shared
     * MAX_ACCELERATION_TIME tolerance; Pattern3CarsConcatenated reuses this check.
     */
    protected static boolean hasMatching2AxleCrossingTimes(DetectionCluster cluster) {
        if (!PatternSimpleCar.match2Axles(cluster, 0, Pattern2CarsCrossing.MAX_ACCELERATION_TIME)) return false;
        if (!PatternSimpleCar.match2Axles(cluster, 2, Pattern2CarsCrossing.MAX_ACCELERATION_TIME)) return false;
        if (!PatternSimpleCar.match2Axles(cluster, 4, Pattern2CarsCrossing.MAX_ACCELERATION_TIME)) return false;

        return true;
    }

    public boolean AFirst(DetectionCluster cluster){
        if (!cluster.matchesSequence(0,1,0,1, 1,0,1,0, 0,1,0,1)) return false;
        if (!hasMatching2AxleCrossingTimes(cluster)) return false;

        return true;
    }

    public boolean BFirst(DetectionCluster cluster){
        if (!cluster.matchesSequence(1,0,1,0, 0,1,0,1, 1,0,1,0)) return false;
        if (!hasMatching2AxleCrossingTimes(cluster)) return false;
        return true;
    }
}
