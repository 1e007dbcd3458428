package com.wellalin.trafficsensors2;

import java.util.function.BiPredicate;

public class PatternSimpleCar_Match4DetectionsOnly implements BiPredicate<DetectionCluster, DetectionToVehicleAlgorithmOptions>
{
    /**
     * Only meaningful when both lists hold two detections. Otherwise it stays 0 and canUse stays
     * false.
     */
    long differenceInPassageTimes;
    boolean canUse = false;
    
    /**
     * Preconditions on A and B: A and B should be the same--two detections in each
     * TODO should probably include 'more relaxed' version of Pairing, including double detections
     */
    public PatternSimpleCar_Match4DetectionsOnly(DetectorEventList A, DetectorEventList B)
    {
        if (A.size()!=2) return;
        if (B.size()!=2) return;
        differenceInPassageTimes = A.passageTime() - B.passageTime();
        // The two lists' overall passage times must agree within 100 ms, so the same two axles are
        // assumed to have hit both detectors.
        canUse = Math.abs(differenceInPassageTimes)<100; // 100 ms
    }
    
    public  @Override boolean test(DetectionCluster cluster, DetectionToVehicleAlgorithmOptions options)
    {
        if (!canUse)
            return false;
       
        // differenceInPassageTimes < 100...
        
        
        //only one possible way to pair here
        DetectionPairing pairing1 = cluster.addPairing(cluster.A().allDetections(0) , cluster.B().allDetections(0), options.SPACING);
        // The pairing is A0 with B0 and A1 with B1, linking the rear pairing back to the front
        // one.
        DetectionPairing pairing2 = cluster.addPairing(cluster.A().allDetections(1) , cluster.B().allDetections(1), options.SPACING);
        pairing2.previous = pairing1;
        
        // The cluster speed is taken from the front axle pairing only.
        cluster.setSpeed(pairing1.speedMs);
        return true;
    }

}
