/*
 * Recognises three two-axle vehicles in a row. test needs twelve detections that alternate 0,1 (or
 * 1,0) all the way through, with matching axle timing for each vehicle. match needs a list of
 * exactly six pairs: the spacings at odd indices must fit the car length check, and those at
 * indices 2 and 4 must exceed MIN_HEADWAY_M.
 */
package com.wellalin.trafficsensors2;

import java.util.List;
import java.util.function.Predicate;

public class Pattern3CarsConcatenated implements Predicate<DetectionCluster> {

    double MIN_HEADWAY_M = 5;
    double MIN_SHORT_VEH_LENGTH = 1.8;
    /**
     * Of this pattern, only maxLengthMM is read, in probablyCar.
     */
    final PatternSimpleCar simpleCar = new PatternSimpleCar(true);      //used just to determine the maxLengthMM - this is assumed to be the larger car in the set

    @Override
    public boolean test(DetectionCluster cluster) {
        // Uses the same quality-check arguments as Pattern3CarsCrossing.
        if (!PatternCarsFollowing.passQC(cluster, 3, 4)) return false;

        if (AFirst(cluster)) return true;
        if (BFirst(cluster)) return true;

        return false;
    }

    private boolean probablyCar(double lengthMM){
        return lengthMM >= MIN_SHORT_VEH_LENGTH && lengthMM <= simpleCar.maxLengthMM;
    }

    public boolean match(List<DetectionPairing> pairs){
        if (pairs.size() != 6) return false;

        boolean car1_Ok = probablyCar(1000 * pairs.get(1).spacingM());
        boolean space1_Ok = pairs.get(2).spacingM() > MIN_HEADWAY_M;
        boolean car2_Ok = probablyCar(1000 * pairs.get(3).spacingM());
        boolean space2_Ok = pairs.get(4).spacingM() > MIN_HEADWAY_M;
        boolean car3_Ok = probablyCar(1000 * pairs.get(5).spacingM());

        return car1_Ok && space1_Ok && car2_Ok && space2_Ok && car3_Ok;
    }

    public boolean AFirst(DetectionCluster cluster){
        if (!cluster.matchesSequence(0,1,0,1, 0,1,0,1, 0,1,0,1)) return false;
        if (!Pattern3CarsCrossing.hasMatching2AxleCrossingTimes(cluster)) return false;

        return true;
    }

    public boolean BFirst(DetectionCluster cluster){
        if (!cluster.matchesSequence(1,0,1,0, 1,0,1,0, 1,0,1,0)) return false;
        if (!Pattern3CarsCrossing.hasMatching2AxleCrossingTimes(cluster)) return false;
        return true;
    }
}
