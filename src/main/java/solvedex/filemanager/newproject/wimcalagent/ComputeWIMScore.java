/*
 * Scores one traffic file by how far its class 9 statistics lie from two fixed targets.
 * applyAsDouble has the owner's parent build WIMVehicleChannelData for the file, then compute runs
 * the two deviation functions, stores the signed deviations in a ScoreComponents and returns the
 * sum of their absolute relative errors.
 */
package solvedex.filemanager.newproject.wimcalagent;

import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.util.function.ToDoubleFunction;

public class ComputeWIMScore implements ToDoubleFunction<RawTrafficDataPlusFilename> {
    final WIMCalAgentCulibratorControls owner;
    ComputeWIMScore(WIMCalAgentCulibratorControls o) {
        owner = o;
    }
    @Override
    public double applyAsDouble(RawTrafficDataPlusFilename value) {
        try {
            WIMVehicleChannelData allSourceData = owner.parent.printCharts(value);
            return compute(allSourceData);
        } catch ( Exception ee) {
            // applyAsDouble cannot declare checked exceptions, so unchecked ones are rethrown
            // unchanged and checked ones are wrapped.
            if ( ee instanceof RuntimeException ) throw (RuntimeException) ee;
            throw new RuntimeException(ee);
        }
    }

    static class Class9_95PercentileGVW implements ToDoubleFunction<WIMVehicleChannelData> {
        public static final double TARGET = 42_000;
        @Override
        public double applyAsDouble(WIMVehicleChannelData value) {
            double currentValue = value.semis.original.get95thPercentile();
            // Signed deviation: positive when the 95th percentile is above TARGET; getValue later
            // drops the sign.
            return currentValue - TARGET  ;
        }
    }

    static class Class9_AvgSteerMass implements ToDoubleFunction<WIMVehicleChannelData> {
        public static final double TARGET = 6000;

        @Override
        public double applyAsDouble(WIMVehicleChannelData value) {
            double currentValue = value.groupDists.Class9_Steers.original.getMean();
            return currentValue - TARGET;
        }
    }

    public final ToDoubleFunction<WIMVehicleChannelData> computeClass9_95PctGVM = new Class9_95PercentileGVW();
    public final ToDoubleFunction<WIMVehicleChannelData> computeClass9_SteerMass = new Class9_AvgSteerMass();

    /**
     * Example: a 95th percentile of 44,100 gives 2,100, or 0.05 of TARGET; a steer mean of 5,700
     * gives -300, or -0.05; the score is 0.05 + 0.05 = 0.10.
     */
    public double compute(WIMVehicleChannelData allSourceData) {
        ScoreComponents score = new ScoreComponents();
        score.class9_95PctGVM = computeClass9_95PctGVM.applyAsDouble(allSourceData);
        score.class9_AvgSteerMass = computeClass9_SteerMass.applyAsDouble(allSourceData);
        return score.getValue();
    }

    static class ScoreComponents {
        public double class9_95PctGVM;
        public double class9_AvgSteerMass;
        public double class9_95PercentileGVMFraction() {
            return class9_95PctGVM/Class9_95PercentileGVW.TARGET;
        }
        public double class9_AvgSteerMassFraction() {
            return class9_AvgSteerMass/Class9_AvgSteerMass.TARGET;
        }
        public double getValue() {
            // Dividing by each TARGET makes the two terms comparable, and taking absolute values
            // means overshoot and undershoot both raise the score, which is zero only when both
            // statistics hit their targets exactly.
            double result = Math.abs(class9_95PercentileGVMFraction()) + Math.abs(class9_AvgSteerMassFraction());
            return result;
        }
    }

}
