/*
 * Finds a time at which a cluster should be split into two vehicles, or 0 when no split is found,
 * using the cluster speed to turn time gaps into distances. Three checks run in order, each
 * returning its first hit: a gap between successive events wider than one limit, a pair spacing
 * beyond a second limit, then a first axle group followed by a second group.
 */
package com.wellalin.trafficsensors2;

public class DetectionClusterSpaceValidator {

    private final QCSpacingParameters QC;


    DetectionClusterSpaceValidator(QCSpacingParameters qc) {
        this.QC = qc;
    }


    public long getSplitPoint(DetectionCluster cluster) {
        double speedMS = Math.abs(cluster.speedMs());
        // Below 3 m/s no distances are measured and no split is given.
        if (speedMS < 3) return 0;
        if (cluster.AandB.size() == 1) return 0;

        //CHECK 1
        for (int i = 1; i < cluster.AandB.size(); i++) {
            // e.g. at 20 m/s a 500 ms gap is 10 m; past MAX_DIST_M1 the earlier event's time is
            // returned, so under splitAtTime that event stays in front.
            long timeMS = cluster.AandB.get(i).getTime() - cluster.AandB.get(i - 1).getTime();
            double distM = speedMS * timeMS / 1000;
            if (distM > QC.MAX_DIST_M1) {
                return cluster.AandB.get(i - 1).getTime();
            }
        }

        //CHECK 2
        if (cluster.pairs.size() >= 4) {
            // Starts at index 2, so the first two spacings are never tested here.
            for (int i = 2; i < cluster.pairs.size(); i++) {
                if (cluster.pairs.get(i).spacingM() > QC.MAX_DIST_M2()) return cluster.pairs.get(i - 1).lastDetection().getTime();
            }
        }

        //CHECK 3. (if fewer than 5 axles, don't check)
        if (cluster.pairs.size() >= 5) {
            //count the axles in the first group
            int countAxlesInFirstGroup = 1;
            // Counting starts at 1 for the first pair and stops at the first spacing above
            // MAX_FIRST_GROUP_AXLE_SPACING.
            for (int i = 1; i < cluster.pairs.size(); i++) {
                if (cluster.pairs.get(i).spacingM() > QC.MAX_FIRST_GROUP_AXLE_SPACING) {
                    break;
                } else {
                    countAxlesInFirstGroup++;
                }
            }


            // Needs at least 3 axles in the first group and at least two pairs after it, e.g. 6
            // pairs with a group of 3 split at the last detection of the third pair.
            if (countAxlesInFirstGroup >= 3 && countAxlesInFirstGroup < cluster.pairs.size() - 1) {
                //there is a second group, so split there.
                return cluster.pairs.get(countAxlesInFirstGroup - 1).lastDetection().getTime();
            }
        }


        return 0;
    }


}
