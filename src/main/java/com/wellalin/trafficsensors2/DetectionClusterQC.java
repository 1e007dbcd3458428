/*
 * Gives a cluster a quality code from how many events were inserted on each detector, then from
 * its acceleration. Checks run in order and the first match wins: two-axle clusters with one or
 * two inserted events on the other detector, then inserted events on either or both detectors,
 * then strong deceleration or acceleration, else 0. A second method gives a reduced set of codes
 * for single-channel clusters.
 */
package com.wellalin.trafficsensors2;

import java.util.function.ToIntFunction;

public class DetectionClusterQC implements ToIntFunction<DetectionCluster> {


    public enum DetectionClusterQCEnum {
        PERFECT(0), DECELERATION(2), ACCELERATION(3), TWOAXLE_ADD_1B(50), TWOAXLE_ADD_2B(80), TWOAXLE_ADD_1A(51), TWOAXLE_ADD_2A(81);

        public final int QCValue;

        DetectionClusterQCEnum(int value) {
            this.QCValue = value;
        }

        public String getQCValueAsString() {
            return Integer.toString(QCValue);
        }

    }


    @Override
    public int applyAsInt(DetectionCluster value) {
        // Other counts of inserted B events fall through to the general checks below.
        if (value.A().countOriginal() == 2) {
            if (value.B().countAdded() == 1) {
                return DetectionClusterQCEnum.TWOAXLE_ADD_1B.QCValue;
            } else if (value.B().countAdded() == 2) {
                return DetectionClusterQCEnum.TWOAXLE_ADD_2B.QCValue;
            }
        }

        if (value.B().countOriginal() == 2) {
            if (value.A().countAdded() == 1) {
                return DetectionClusterQCEnum.TWOAXLE_ADD_1A.QCValue;
            } else if (value.A().countAdded() == 2) {
                return DetectionClusterQCEnum.TWOAXLE_ADD_2A.QCValue;
            }
        }

        // 29 plus the total when both detectors have inserted events, else 19 plus the one count,
        // e.g. 1 on A and 2 on B gives 32, and 2 on A only gives 21.
        if (value.A().countAdded() > 0 && value.B().countAdded() > 0) {
            return 29 + value.A().countAdded() + value.B().countAdded();
        } else if (value.A().countAdded() > 0) {
            return 19 + value.A().countAdded();
        } else if (value.B().countAdded() > 0) {
            return 19 + value.B().countAdded();
        }

        // Beyond 3 m/s² either way the cluster is flagged.
        double acc = value.acceleration();
        if (acc < -3) {
            return DetectionClusterQCEnum.DECELERATION.QCValue;
        } else if (acc > 3) {
            return DetectionClusterQCEnum.ACCELERATION.QCValue;
        }

        //should catch anything remaining.
        return DetectionClusterQCEnum.PERFECT.QCValue;
    }

    /**
     * Reuses the two-axle codes 50 and 80, and gives 30 to any other imperfect cluster.
     */
    public int computeSingleChannelCluster(DetectionToVehicleAlgorithmEstimationFromSingleChannel.SingleChannelCluster value) {
        if (value.isPerfect()) {
            return 0;
        }

        if (value.getNumberOfHits() == 2) {
            if  (value.getNumberOfOtherChannelHits() == 1) {
                return 50;
            } else if  (value.getNumberOfOtherChannelHits() == 2) {
                return 80;
            }
        }
        return 30;
    }





}
