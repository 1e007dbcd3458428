/*
 * Estimates a cluster's B-minus-A crossing time with a stochastic one-dimensional search, then
 * uses that estimate to pair detections. test needs at least two events on each detector. It runs
 * optimize and sets the cluster speed from the result after signal-delay correction. It then pairs
 * A and B events whose gap is near the estimate, first with a 5 ms and then a 20 ms tolerance, and
 * hands the cluster to the pair-correction step. Any exception along the way makes test return
 * false.
 */
package com.wellalin.trafficsensors2;

import com.vaultagemedia.math.optimisation.ObjectiveFunction;
import com.vaultagemedia.math.optimisation.Observation;
import com.vaultagemedia.math.optimisation.Optimiser;
import com.vaultagemedia.math.optimisation.OptimiserFactory;
import com.vaultagemedia.math.optimisation.OptimiserObserver;
import com.vaultagemedia.math.optimisation.SampleSpace;

import java.util.function.BiPredicate;

public class IterateDetectionsToFindBestMatch implements BiPredicate<DetectionCluster, DetectionToVehicleAlgorithmOptions> {

    /*
    Go fishing for the best fit. Take a series of detections and try with various times to build the optimal pair of vehicle patterns
    This will still allow for a hose crossing that may be just detection noise
    */
    
    @Override
    public boolean test(DetectionCluster cluster, DetectionToVehicleAlgorithmOptions options) {
        if (cluster.A().size() < 2 || cluster.B().size() < 2) return false;
        try{
            VehiclePatternDifference result = optimize(cluster);
            // Only the speed uses the delay-corrected time; pairing below uses the raw estimate.
            long crossingTimeIncludingSignalDelay = options.SIGNAL_DELAY.getCrossingTime(result.currentCrossingTimeMS);
            double speedMS = options.SPACING.getSpeedMS(crossingTimeIncludingSignalDelay);
            cluster.setSpeed(speedMS);
            // Pairs made with the tight tolerance stay, so the 20 ms pass considers only events
            // that are still unpaired.
            int hasRemaining = pair(cluster, result.currentCrossingTimeMS, 5, options.SPACING);
            if (hasRemaining > 0){
                hasRemaining = pair(cluster, result.currentCrossingTimeMS, 20, options.SPACING);
            }
            DetectionToVehicleAlgorithm_PairCorrection pairFixer = new DetectionToVehicleAlgorithm_PairCorrection(options);
            pairFixer.test(cluster);

            return result != null;
        }catch(Exception e){
            return false;
        }
    }
    
    /**
     * Each unpaired A event takes the first unpaired B event, in list order, whose gap lies
     * strictly within TOLERANCE of the estimate. Example: with an estimate of 50, A at 1000 and B
     * at 1047 give 47, inside 5; a B at 1060 gives 60, outside 5 but inside 20. Returns how many
     * events on both detectors are still unpaired.
     */
    private int pair(DetectionCluster cluster ,long currentCrossingTimeMS, long TOLERANCE, DetectorSpacing spacing) {
        int result = 0;
        for(DetectionEvent detA:cluster.A()){
            if (detA.pairing != null) continue;
            for(DetectionEvent detB:cluster.B()){
                if (detB.pairing != null) continue;
                long crossingTime = detB.getTime() - detA.getTime();
                if (Math.abs(crossingTime - currentCrossingTimeMS) < TOLERANCE){
                    cluster.addPairing(detA, detB, spacing);
                    break;
                }
            }
        }
        for(DetectionEvent e:cluster.AandB) if (e.pairing == null) ++result;
        return result;
    }

    private VehiclePatternDifference optimize(DetectionCluster cluster) throws Exception{
        
        Optimiser opt = OptimiserFactory.stochastic();
        
        VehiclePatternDifferenceSpace   samplespace = new VehiclePatternDifferenceSpace(cluster);
        
        VehiclePatternDifferenceObjectiveFunction objfunc = new VehiclePatternDifferenceObjectiveFunction();
        objfunc.space = samplespace;
        
        VehiclePatternObserver observer = new VehiclePatternObserver(5);

        VehiclePatternDifference startingFrom = new VehiclePatternDifference();
        // The search starts from the gap between the first B and first A detections, scored before
        // it is handed to the optimiser.
        startingFrom.currentCrossingTimeMS = cluster.B().firstTime() - cluster.A().firstTime();
        objfunc.evaluate(startingFrom);
        
        Observation result = opt.optimise( samplespace, objfunc, observer, startingFrom );
        return (VehiclePatternDifference)result;
    }
        
    static class VehiclePatternDifference extends Observation{
        long   currentCrossingTimeMS;

        public double getDimension(int index) {
            return currentCrossingTimeMS;
        }

        public void setDimension(int index, double value) {
            currentCrossingTimeMS = (long)value;
        }

    }

    /**
     * Caps the search at the given iteration count with no time limit and sets a target value of
     * 5; debug output is dropped.
     */
    static class VehiclePatternObserver extends OptimiserObserver{

        VehiclePatternObserver(int maxIt){
            setMaxIterations(maxIt);
            setMaxTime(Long.MAX_VALUE);
            setTarget(5);
        }
        
        protected void debug(Object obs) {
        }
    }
    
    static class VehiclePatternDifferenceObjectiveFunction extends ObjectiveFunction<VehiclePatternDifference>{
        VehiclePatternDifferenceSpace space;
        
        @Override
        protected double doEvaluate(VehiclePatternDifference observation) throws Exception {
            return compute(observation);
        }

        /**
         * For each A row of AxB_times, takes the smallest absolute difference between any entry
         * and the candidate crossing time, then sums these minima. Example: a candidate of 50 and
         * a row of 30, 48 and 70 give errors of 20, 2 and 20, so the row adds 2. An exact match
         * ends that row's scan early.
         */
        public long compute(VehiclePatternDifference observation){
            long result = 0;
            
            for(int a = 0; a < space.cluster.AxB_times.length; ++a){        //loop over possible detections in the A set (the X dimension in the AxB square)
                long bestTime = Long.MAX_VALUE;
                for(int b = 0; b < space.cluster.AxB_times[0].length; ++b){     //loop over possible detections in the B set (the Y dimension in the AxB square)
                    long time = space.cluster.AxB_times[a][b] - observation.currentCrossingTimeMS;      //compute the error - difference between the actual and expected
                    if (Math.abs(time) < bestTime){
                        bestTime = Math.abs(time);
                        if (bestTime == 0) break;
                    }
                }
                result += bestTime;
            }
            return result;
        }
    }
    
    /**
     * A one-dimensional space of crossing times from -500 to 500 ms, with 0 as its midpoint.
     */
    static class VehiclePatternDifferenceSpace extends SampleSpace<VehiclePatternDifference>{

        final DetectionCluster cluster;
        final VehiclePatternDifference max;
        final VehiclePatternDifference min;
        final VehiclePatternDifference mid;
        
        public VehiclePatternDifferenceSpace(DetectionCluster cluster){
            this.cluster = cluster;
            
            min = new VehiclePatternDifference();
            min.currentCrossingTimeMS = -500;
            
            max = new VehiclePatternDifference();
            max.currentCrossingTimeMS = 500;

            mid = new VehiclePatternDifference();
            mid.currentCrossingTimeMS = 0;
        }

        public int numberOfDimensions() {
            return 1;
        }

        @Override
        public VehiclePatternDifference random() throws Exception {
            VehiclePatternDifference result = new VehiclePatternDifference();
            // Uniform over [-500, 500) ms.
            result.currentCrossingTimeMS = (long)(Math.random() * (max.currentCrossingTimeMS - min.currentCrossingTimeMS)) + min.currentCrossingTimeMS;
            return result;
        }

        @Override
        public VehiclePatternDifference random(VehiclePatternDifference c, double radix) throws Exception {
            VehiclePatternDifference result = new VehiclePatternDifference();
            // Shifts c by up to half of radix times the 1000 ms range in either direction; for
            // example, a radix of 0.1 moves it by at most 50 ms. The result is not clamped here,
            // and inBounds checks the range separately.
            result.currentCrossingTimeMS = (long)((Math.random() - 0.5) * radix * (max.currentCrossingTimeMS - min.currentCrossingTimeMS)) + c.currentCrossingTimeMS;
            return result;
        }

        @Override
        public VehiclePatternDifference mid() throws Exception {
            return mid;
        }

        @Override
        public VehiclePatternDifference min() throws Exception {
            return min;
        }

        @Override
        public VehiclePatternDifference max() throws Exception{
            return max;
        }
        
        public boolean inBounds(int dimension, double value) throws Exception {
            // The upper bound is excluded, in line with random().
            return value >= min.currentCrossingTimeMS && value < max.currentCrossingTimeMS;
        }
    }

}
