package com.wellalin.trafficsensors2;

import java.util.function.Predicate;

/**
 * Accepts a cluster where a multi-axle vehicle is followed by a car, with both detector lists
 * holding the same number of axle events.
 */
public class PatternCarFollowingTruck implements Predicate<DetectionCluster>
{
    public final PatternSimpleCar car = new PatternSimpleCar(true);
    
    private boolean resultIfMatch = true; // true means the pattern is *tested* for, and will fail of it is not there. false means the pattern is tested against, and will fail if it is present
   
    @Override
    public boolean test(DetectionCluster cluster)
    {
        if (!PatternCarsFollowing.passQC(cluster)) return false;
        
        // To be explicit:
        // First we check this is a contiguous group of axles:
        if (cluster.A().size()!=cluster.B().size()) return false;
        // At five or more axles, the index size-2 used below and the index 0 are both in range.
        if (cluster.A().size()<5) return false; // too few axles for a car following. don't test as it is easy to get an array boundary violation
        
        // Now test for car. The last gap must be car-like:
        if (!PatternSimpleCar.match2Axles(cluster, cluster.A().size()-2, 10)) return false;
        
        // And the other gaps must match too:
        for (int a=0; a<cluster.A().size()-3; a++)
            if (!PatternSimpleCar.match2Axles(cluster, a, 10)) return false;
        
        // Now check one last thing -- the car has to be behind the truck (rather than mistaking a truck for a car and a new car)
        // To do this, we check that the delta, between the first car crossing and first truck crossing times, decreases and doesn't increase
        long firstCarAxleCrossingTime = cluster.A().allDetections(cluster.A().size()-2).getTime()-cluster.B().allDetections(cluster.A().size()-2).getTime();
        // Each value is the A-minus-B offset for one axle. The first is for the car's front axle
        // and the second for the truck's front axle.
        long firstTruckAxleCrossingTime = cluster.A().allDetections(0).getTime()-cluster.B().allDetections(0).getTime();
        
        // Rejects the cluster when adding the truck offset makes the car offset larger in
        // magnitude. For example, car -40 and truck -30 gives 70 > 40, which fails; car -40 and
        // truck +30 gives 10, which passes.
        if (Math.abs(firstCarAxleCrossingTime+firstTruckAxleCrossingTime)>Math.abs(firstCarAxleCrossingTime)) return false;
        
        // Reached only after every check has matched.
        return resultIfMatch;
    }
}
