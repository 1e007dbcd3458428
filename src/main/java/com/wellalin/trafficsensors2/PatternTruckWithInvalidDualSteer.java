package com.wellalin.trafficsensors2;

import java.util.List;
import java.util.function.Predicate;

public class PatternTruckWithInvalidDualSteer implements Predicate<DetectionCluster>
{
        
    private boolean resultIfMatch = true; // true means the pattern is *tested* for, and will fail of it is not there. false means the pattern is tested against, and will fail if it is present
   
    @Override
    public boolean test(DetectionCluster cluster)
    {
        return match(cluster.pairs)==resultIfMatch;
    }
    
    public boolean match(List<DetectionPairing> pairs)
    {
       // Always returns false, so test returns true only when resultIfMatch is false.
       return false;
    }
}
