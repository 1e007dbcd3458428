/*
 * Decides whether two detector event lists can be paired as one two-axle car when each axle may
 * leave several detections. Each list is split at its largest time gap into a front and a rear
 * group. The constructor accepts the pattern only when both lists split cleanly and their
 * front-to-rear gaps agree within 15 percent. test then pairs the first detection of each group
 * across A and B and sets the cluster speed to the mean of the two pairings.
 */
package com.wellalin.trafficsensors2;

import java.util.function.BiPredicate;

/**
 * Car with a front axle, rear axle, any of which might be 'fuzzy' 
 */
public class PatternSimpleCar_Match4FuzzyAxleDetections implements BiPredicate<DetectionCluster, DetectionToVehicleAlgorithmOptions> {

    /**
     * Front/rear split of the first list; stays null when either list has fewer than two
     * detections, because the constructor returns before building it.
     */
    FuzzyDetections2Clusters A;
    FuzzyDetections2Clusters B;
    /**
     * A's midpoint gap divided by B's; e.g. gaps 1000 and 1100 give about 0.909, and 1 minus that
     * is 0.091, under the 0.15 tolerance.
     */
    double gap_ratio;
    /**
     * Set only on the constructor's last line, so every early return leaves it false and test
     * refuses to pair.
     */
    boolean canUse = false;

    public PatternSimpleCar_Match4FuzzyAxleDetections(final DetectorEventList _A, final DetectorEventList _B)
    {
        if (_A.size()<2) return;
        if (_B.size()<2) return;

        A = new FuzzyDetections2Clusters(_A);
        B = new FuzzyDetections2Clusters(_B);

        if (!A.hasClusters()) return;
        if (!B.hasClusters()) return;

        long a_gap = A.computeGap();
        long b_gap = B.computeGap();

        gap_ratio = ((double)a_gap)/b_gap;

        canUse = Math.abs(1.0-gap_ratio)<0.15;
    }

    @Override public boolean test(DetectionCluster cluster, DetectionToVehicleAlgorithmOptions options)
    {
        if (!canUse) return false;

        // Only the first detection of each group is used, so extra detections inside a fuzzy group
        // do not affect spacing or speed.
        DetectionPairing  FRONT = cluster.addPairing(A.FRONT_CLUSTER.allDetections(0) , B.FRONT_CLUSTER.allDetections(0), options.SPACING);
        DetectionPairing  REAR  = cluster.addPairing(A.REAR_CLUSTER.allDetections(0)  , B.REAR_CLUSTER.allDetections(0) , options.SPACING);
        REAR.previous = FRONT;

        cluster.setSpeed((FRONT.speedMs+REAR.speedMs)/2.0);
        cluster.coercedBy = new CoersionAlgorithmEnum.FUZZYCAR();
        return true;
    }

    static class FuzzyDetections2Clusters {
        private final DetectorEventList FRONT_CLUSTER;
        private final DetectorEventList REAR_CLUSTER;

        /**
         * Largest positive time step between consecutive detections; stays 0 when there are under
         * two detections, and is set to -1 when no step is positive.
         */
        public long max_gap;

        public  long computeGap() {
            // Midpoint of a group is its first time plus half of its passageTime.
            long midPointFront = FRONT_CLUSTER.firstTime() + (FRONT_CLUSTER.passageTime() / 2);
            long midPointRear  = REAR_CLUSTER.firstTime()  + (REAR_CLUSTER.passageTime()  / 2);
            return midPointRear - midPointFront;
        }

        public FuzzyDetections2Clusters(final DetectorEventList all)
        {
            FRONT_CLUSTER = new DetectorEventList(null,all.ID);
            REAR_CLUSTER = new DetectorEventList(null,all.ID);

            if (all.size() < 2) return;

            // split the detections at the largest gap between consecutive ones
            int gapAt=-1;
            // Strict greater-than keeps the earliest of equal gaps, and steps of zero or less
            // never beat the starting 0. E.g. times 0, 10, 1000, 1010 give steps 10, 990, 10, so
            // gapAt is 2: front {0,10}, rear {1000,1010}.
            for (int i=1; i<all.size(); i++)
            {
                long time = all.allDetections(i).getTime() - all.allDetections(i-1).getTime();

                if (time>max_gap) {
                    max_gap = time;
                    gapAt = i;
                }
            }

            if (gapAt<1) {
                max_gap = -1;
                return;
            }

            for (int i=0; i< gapAt; i++)
                FRONT_CLUSTER.allDetectionsAdd(all.allDetections(i));
            for (int i=gapAt; i< all.size(); i++)
                REAR_CLUSTER.allDetectionsAdd(all.allDetections(i));
        }

        public boolean hasClusters() {
            if (max_gap<1) return false;
            // Both groups must be tight beside the gap: with a passageTime of 10 for each group,
            // 990 exceeds 80 for both and passes.
            if (max_gap>8*FRONT_CLUSTER.passageTime() && max_gap>8*REAR_CLUSTER.passageTime()) return true;
            return false;
        }
    }
}
