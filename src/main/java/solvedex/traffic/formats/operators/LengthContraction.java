/*
 * Multiplies the speed, wheelbase and every axle spacing of records on one channel by a single
 * factor, then optionally passes each adjusted record to a reclassifier so that its class reflects
 * the new dimensions. For example, a factor of 0.9 turns 100 km/h into 90 and a 3.0 m wheelbase
 * into 2.7. With the default factor of 1 the values are unchanged, and records on other channels
 * are not touched.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.AxleRec;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleRec;

import java.util.function.Consumer;

public class LengthContraction implements RawTrafficDataOperator {
    public final LengthContractionOptions options = new LengthContractionOptions();
    
    @Override
    public void operate(RawTrafficData data) throws Exception {
        for (VehicleRec v: data.observations()) {
            if (v.channelID == options.channelID)
                adjustVehicle(v);
        }
    }

    private void adjustVehicle(VehicleRec v) {
        v.speedKph *= options.factor;
        v.wheelbaseMeters *= options.factor;
        for (int a = 0; a < v.axles.size(); a++) {
            v.axles.get(a).aspaceMeters *= options.factor;
        }
        if (options.reclassify != null)
            options.reclassify.accept(v);
    }
    
    public static class LengthContractionOptions extends RawTrafficDataOperatorOptions {
        public double factor = 1;
        /**
         * Defaults to 0, so only channel 0 is adjusted unless this is set.
         */
        public int channelID;
        public Consumer<VehicleRec> reclassify;
    }

}
