package com.wellalin.trafficsensors2;

import java.util.function.BiPredicate;
import java.util.function.Predicate;

/**
 * A single car: exactly two axles, with a wheelbase inside [minLengthMM, maxLengthMM].
 */
public class PatternSimpleCar implements Predicate<DetectionCluster>
{    
    private final boolean resultIfMatch;
    /**
     * Both bounds are inclusive.
     */
    public double minLengthMM = 2500.0;
    public double maxLengthMM = 3750.0;
    
    public PatternSimpleCar(boolean resultIfMatch)
    {
        this.resultIfMatch = resultIfMatch;
    }
    
    @Override public boolean test(DetectionCluster cluster)
    {
        // The cluster must have two axles and exactly two events on each detector. Without that
        // there are no usable spacings, so the cluster is reported as a non-match.
        if ((cluster.naxles()==2) && (cluster.A().size()==2) && (cluster.B().size()==2))
        {
            if (isCarLength(cluster.wbaseMM()))
                return resultIfMatch;
        }
        else
        {
            // no data on some axles (spacings are required!)
        	return !resultIfMatch;
        }
        
        return !resultIfMatch;
    }
    
    public boolean isCarLength(double lengthMM)
    {
        if (lengthMM>=minLengthMM)
            if (lengthMM<=maxLengthMM)
                return true;
        
        return false;
    }
        
    // true if two consecutive axles crossed from A to B within maxAccelTime of each other
    protected static boolean match2Axles(DetectionCluster cluster, int axleID, int maxAccelTime)
    {
        // This is the A-to-B travel time of the axle at axleID. The caller must leave axleID+1 in
        // range.
        long AB1 = cluster.AxB_times[axleID][axleID];
        long AB2 = cluster.AxB_times[axleID+1][axleID+1];
        long DIFF_AB = Math.abs(AB1-AB2);
        
        // If two consecutive axles have the same A-to-B time within the limit, the vehicle kept a
        // steady speed between them, as axles of one rigid body do.
        if (DIFF_AB<=maxAccelTime) return true;
        
        return false;
    }
    
    /**
     * For lists of exactly two detections each; returns null if the pattern can't be used.
     */
    public static BiPredicate<DetectionCluster, DetectionToVehicleAlgorithmOptions> match4DetectionsOnly(DetectorEventList A, DetectorEventList B)
    {
        PatternSimpleCar_Match4DetectionsOnly p = new PatternSimpleCar_Match4DetectionsOnly(A, B);
        // Callers must check for null, because a pattern that can't be applied is not returned.
        return (p.canUse) ? p : null;
    }
    
    /**
     * For cases where we want to exact-pair 2-axle detections.  e.g. if detections are messed up in any way
     */
    public static BiPredicate<DetectionCluster, DetectionToVehicleAlgorithmOptions> match4FuzzyAxleDetections(DetectorEventList A, DetectorEventList B)
    {
        PatternSimpleCar_Match4FuzzyAxleDetections p = new PatternSimpleCar_Match4FuzzyAxleDetections(A, B);
        // As with match4DetectionsOnly, the result is null when the fuzzy split fails or the gaps
        // disagree.
        return (p.canUse) ? p : null;
    }

}
