/*
 * Corrects the pairings of a detection cluster in two stages. First, when enabled, each unpaired
 * original detection on the side with most unpaired events gets a generated partner on the other
 * detector, placed at the travel time for the cluster speed. The pairs are then sorted and the
 * pair sequence is recomputed. If close-pair removal is enabled and there are more than two pairs,
 * three PairRemover subclasses run in a fixed order, each built from the pairs left by the one
 * before. test returns true only when one of them removed something.
 */
package com.wellalin.trafficsensors2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

public class DetectionToVehicleAlgorithm_PairCorrection implements Predicate<DetectionCluster> {
    
    /*
    This algorithm will take a cluster with unpaired detections and add extra detections to the missing side.
    
    Correct unpaired detection pairs.
    Uses the pair removers to remove close pairs.
    Returns true if any pairs have been removed.
    */

    private final DetectionToVehicleAlgorithmOptions options;

    DetectionToVehicleAlgorithm_PairCorrection(DetectionToVehicleAlgorithmOptions opts){
        this.options = opts;
    }
    
    /**
     * Example: with 1 m spacing and a cluster speed of 20 m/s, addMSecs is 50. An unpaired
     * detection on detector 0 at 1000 ms gets a partner on detector 1 at 1050 ms, while one on
     * detector 1 gets a partner on detector 0 at 950 ms.
     */
    private void fixUnpaired(DetectionCluster cluster){
        DetectorEventList setWithMostUnpairedDetections = cluster.getSetWithMostUnpairedDetections();
        if (setWithMostUnpairedDetections == null) return;
        
        long addMSecs = options.SPACING.getMSecs(cluster.speedMs());
        // A zero speed makes the division infinite, which casts to Long.MAX_VALUE and stops here,
        // as does any gap above ten seconds.
        if (Math.abs(addMSecs) > 10000) return;

        int otherDetectorID = setWithMostUnpairedDetections.ID == 0 ? 1 : 0;
        long newTimeInc = setWithMostUnpairedDetections.ID == 0 ? addMSecs : -addMSecs;
        
        for(DetectionEvent det:setWithMostUnpairedDetections){
            // Detections that were themselves added get no partner.
            if (det.pairing == null && cluster.speedMs() != 0 && !det.wasAdded()){
                DetectionEvent newDet = cluster.insertEvent(det.getTime() + newTimeInc, otherDetectorID);
                newDet.wasAdded = true;
                // addPairing takes the detector-0 event first, so the argument order follows the
                // original event's detector.
                if (det.detectorID == 0) {
                    cluster.addPairing(det, newDet);
                } else {
                    cluster.addPairing(newDet, det);
                }
            }
        }
        
    }
    
    @Override
    public boolean test(DetectionCluster cluster) {
        if (options.FIX_REMAINING_UNPAIRED){
           fixUnpaired(cluster);
        }

        // Sorting and renumbering come before any early return, so the cluster ends up ordered
        // even when no removal runs.
        Collections.sort(cluster.pairs);
        cluster.recomputePairSequence();

        if (!options.REMOVE_CLOSE_PAIRS) return false;

        if (cluster.pairs.size() <= 2) return false;

        boolean removedPairs = false;

        // Each remover snapshots cluster.pairs when it is built, so it sees the removals of the
        // ones before it; partners added by fixUnpaired do not count toward the return value.
        PairRemover pairRemover1 = new PairRemoverMinSpacing(cluster.pairs, options);
        List<DetectionPairing> removePairs1 = new ArrayList<>();
        if (pairRemover1.compute(removePairs1)){
            cluster.removePairings(removePairs1);
            removedPairs = true;
        }

        PairRemover pairRemover2 = new PairRemoverDualSteer(cluster.pairs, options);
        List<DetectionPairing> removePairs2 = new ArrayList<>();
        if (pairRemover2.compute(removePairs2)){
            cluster.removePairings(removePairs2);
            removedPairs = true;
        }

        PairRemover pairRemover3 = new PairRemover3CarsConcatenated(cluster.pairs, options);
        List<DetectionPairing> removePairs3 = new ArrayList<>();
        if (pairRemover3.compute(removePairs3)){
            cluster.removePairings(removePairs3);
            removedPairs = true;
        }
        
        return removedPairs;
    }

    /**
     * Works on a fixed snapshot of the pairs held in two parallel arrays indexed by original
     * position: current holds pairs still present and removed holds those taken out. compute
     * repeatedly takes one index from getNextIDToRemove and moves that pair across. It stops when
     * nothing matches or only two pairs remain. Subclasses decide through shouldUse whether to run
     * at all and through match when a neighbour relation means removal.
     */
    abstract static class PairRemover {
        protected final DetectionToVehicleAlgorithmOptions options;
        private int currentCount;

        private final DetectionPairing[] current;
        private final DetectionPairing[] removed;

        PairRemover(List<DetectionPairing> pairs, DetectionToVehicleAlgorithmOptions options){
            this.options = options;
            removed = new DetectionPairing[pairs.size()];
            current = new DetectionPairing[pairs.size()];
            for(int i = 0; i < pairs.size(); ++i) current[i] = pairs.get(i);
            currentCount = current.length;
        }

        /**
         * Returns the snapshot size, not the number of pairs still present.
         */
        protected int getNumberOfPairs(){return current.length;}
        abstract protected boolean shouldUse();
        abstract protected boolean match(int axleIndex, double spacingM);

        /**
         * Compares each surviving pair with the survivor before it and passes match the array
         * index of the later one, so removed slots still count. Example: once index 1 is gone,
         * pairs 0 and 2 are compared with axleIndex 2. On a match, the earlier pair is dropped if
         * it contains added detections; otherwise the later one is dropped.
         */
        private int getNextIDToRemove(){
            int firstID = -1;
            DetectionPairing first = null;
            DetectionPairing second = null;
            for(int i = 0; i < current.length; ++i){
                if (current[i] == null) continue;
                if (first == null){
                    first = current[i];
                    firstID = i;
                } else {
                    second = current[i];
                    if (match(i, second.spacingToM(first))){
                        if (first.containsAddedDetections()) return firstID;
                        return i;
                    } else {
                        second = null;
                        first = current[i];
                        firstID = i;
                    }
                }
            }
            return -1;
        }

        public final boolean compute(List<DetectionPairing> result){
            if (!shouldUse()) return false;
            int nextIDToRemove = -1;
            nextIDToRemove = getNextIDToRemove();
            while(nextIDToRemove > -1){
                removed[nextIDToRemove] = current[nextIDToRemove];
                current[nextIDToRemove] = null;
                --currentCount;
                if (currentCount <= 2) break;
                nextIDToRemove = getNextIDToRemove();
            }
            // Results come out in original index order. The return is true whenever result is
            // non-empty, so callers pass a fresh list.
            for(int i = 0; i < removed.length; ++i){
                if (removed[i] != null) result.add(removed[i]);
            }
            return result.size() > 0;
        }
    }

    /**
     * Drops a pair that lies closer to its neighbour than the configured minimum axle spacing,
     * unless the whole set matches a car towing a pig trailer.
     */
    static class PairRemoverMinSpacing extends PairRemover {
        private final boolean isCarTowingPigTrailer;

        private final PatternCarTowingPigTrailer carTowingPigTrailer = new PatternCarTowingPigTrailer();

        PairRemoverMinSpacing(List<DetectionPairing> pairs, DetectionToVehicleAlgorithmOptions options){
            super(pairs, options);
            // Car length limits are converted from metres to millimetres for the pattern.
            carTowingPigTrailer.car.minLengthMM = options.CAR_LENGTH_M.minimum * 1000;
            carTowingPigTrailer.car.maxLengthMM = options.CAR_LENGTH_M.maximum * 1000;
            isCarTowingPigTrailer = carTowingPigTrailer.match(pairs);
        }

        @Override
        protected boolean shouldUse() {
            return !isCarTowingPigTrailer;
        }

        @Override
        protected boolean match(int axleIndex, double spacingM) {
            return spacingM > 0 && spacingM < options.QC.minaxlespacing.getAsDouble();
        }
    }

    /**
     * match is true only for index 1, and after one removal no later scan passes index 1 as the
     * later pair. So at most one pair goes: index 1, or index 0 when pair 0 contains added
     * detections.
     */
    static class PairRemoverDualSteer extends PairRemover {
        private final PatternTruckWithInvalidDualSteer truckWithInvalidDualSteer = new PatternTruckWithInvalidDualSteer();
        private final boolean isSecondAxleOnTruckInvalid;

        PairRemoverDualSteer(List<DetectionPairing> pairs, DetectionToVehicleAlgorithmOptions options){
            super(pairs, options);
            isSecondAxleOnTruckInvalid = truckWithInvalidDualSteer.match(pairs);
        }

        @Override
        protected boolean shouldUse() {
            return isSecondAxleOnTruckInvalid;
        }

        @Override
        protected boolean match(int axleIndex, double spacingM) {
            if (axleIndex == 1) return true;
            return false;
        }
    }

    /**
     * Example with six pairs and no added detections: pairs 0 and 1 are kept, and indices 2, 3, 4
     * and 5 are removed one per scan, until two pairs remain and the loop stops.
     */
    static class PairRemover3CarsConcatenated extends PairRemover {
        private final boolean is3CarsConcatenated;
        private final Pattern3CarsConcatenated standard12Detection3CarsFollowing = new Pattern3CarsConcatenated();
        PairRemover3CarsConcatenated(List<DetectionPairing> pairs, DetectionToVehicleAlgorithmOptions options){
            super(pairs, options);
            standard12Detection3CarsFollowing.simpleCar.minLengthMM = 1900;
            is3CarsConcatenated = standard12Detection3CarsFollowing.match(pairs);
        }
        @Override
        protected boolean shouldUse() {
            return is3CarsConcatenated;
        }
        @Override
        protected boolean match(int axleIndex, double spacingM) {
            return axleIndex > 1;
        }
    }
}
