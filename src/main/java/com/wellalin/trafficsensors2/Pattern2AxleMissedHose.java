package com.wellalin.trafficsensors2;

import java.util.function.Predicate;

public class Pattern2AxleMissedHose implements Predicate<DetectionCluster> {

    @Override
    public boolean test(DetectionCluster cluster) {
        //this must be a car with 2 axles
        //unless there were car wheels that struck both hoses on the front axle well outside the speed of other car wheels on the same sensor, we don't yet know about
        //so 2 lots of 2
        
        if (cluster.matchesSequence(0,0)) return true;
        if (cluster.matchesSequence(1,1)) return true;
        
        if (cluster.A().size() == 2 && cluster.B().countAdded() == 2) return true;
        if (cluster.B().size() == 2 && cluster.A().countAdded() == 2) return true;
        
        return false;
    }
}
