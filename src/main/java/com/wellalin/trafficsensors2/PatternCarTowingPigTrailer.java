package com.wellalin.trafficsensors2;

import java.util.List;
import java.util.function.Predicate;

/**
 * Recognises a car followed by a drawbar and a trailer, from exactly four axle pairings.
 */
public class PatternCarTowingPigTrailer implements Predicate<DetectionCluster>
{
    public final PatternSimpleCar car = new PatternSimpleCar(true);
    
    private boolean resultIfMatch = true; // true means the pattern is *tested* for, and will fail of it is not there. false means the pattern is tested against, and will fail if it is present
   
    /**
     * These limits are compared against millimetres, while spacingM() is in metres, hence the
     * multiplication by 1000 below.
     */
    public double minDrawbarLengthMM = 3000.0;
    public double maxDrawbarLengthMM = 5600.0;
    
    @Override
    public boolean test(DetectionCluster cluster)
    {
        return match(cluster.pairs)==resultIfMatch;
    }
    
    public boolean match(List<DetectionPairing> pairs)
    {
       // Only a cluster of exactly four pairings can match. Any other count returns false, and
       // test then compares that false with resultIfMatch.
       if (pairs.size()!=4) return false;  // we only support that one pattern here
       
       // The spacing at index 1 must fall within the car wheelbase range held by car, 2500–3750 mm
       // by default.
       if (!car.isCarLength(1000.0*pairs.get(1).spacingM())) return false;
       
       double drawBarLengthMM = pairs.get(2).spacingM()*1000.0;
       double lastAxleSpacingM = pairs.get(3).spacingM();
              
       if (drawBarLengthMM<minDrawbarLengthMM) return false;
       if (drawBarLengthMM>maxDrawbarLengthMM) return false;
                     
       // The trailer's last spacing must be at least 0.4 m.
       if (lastAxleSpacingM<0.4) return false; // may help us support doctor wheel...
       
       return true;
    }
}
