package com.wellalin.trafficsensors2;

import java.util.function.Predicate;

public class PatternTruckFollowingCar implements Predicate<DetectionCluster>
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
        if (cluster.A().size()<5) return false; // too few axles for a car following. don't test as it is easy to get an array boundary violation
        
        // Since car goes first, the first gap must be car-like:
        if (!PatternSimpleCar.match2Axles(cluster, 0, 10)) return false;
        
        // And the other gaps must match too:
        for (int a=2; a<cluster.A().size()-1; a++)
            if (!PatternSimpleCar.match2Axles(cluster, a, 10)) return false;
        
        // Now check one last thing -- the truck has to be behind the car (rather than mistaking a truck for a car and a new car)
        // To do this, we check that the delta, between the first car crossing and first truck crossing times, decreases and doesn't increase
        long firstCarAxleCrossingTime = cluster.A().allDetections(0).getTime()-cluster.B().allDetections(0).getTime();
        long firstTruckAxleCrossingTime = cluster.A().allDetections(2).getTime()-cluster.B().allDetections(2).getTime();
        
        if (Math.abs(firstCarAxleCrossingTime+firstTruckAxleCrossingTime)>Math.abs(firstCarAxleCrossingTime)) return false;
        
        return resultIfMatch;
    }
}
