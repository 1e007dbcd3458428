/*
 * Marks vehicle records whose QC value falls outside the half-open range from min to max,
 * returning true for those to be excluded. With the defaults 1 and 100, a QC of 0 or 100 returns
 * true and a QC from 1 to 99 returns false.
 */
package solvedex.traffic.formats.operators;

import solvedex.formats.reports.algorithms.MinMaxInteger;
import solvedex.traffic.formats.VehicleRec;

import java.util.function.Predicate;

public class VehicleRecQCPredicate implements Predicate<VehicleRec>{
    public final MinMaxInteger minMax;

    public VehicleRecQCPredicate() {
        this(1,100);
    }
    
    public VehicleRecQCPredicate(int _min, int _max) {
        minMax = new MinMaxInteger(_min,_max);
    }

    @Override
    public boolean test(VehicleRec v) {
        if (v.otherClassifications.qc < minMax.min)
            return true;
        if (v.otherClassifications.qc >= minMax.max)
            return true;
        return false;
    }
    
    /**
     * minMax is final, so the other predicate's bounds are applied to this existing object through
     * its setFrom.
     */
    public void setFrom(VehicleRecQCPredicate other) {
        minMax.setFrom(other.minMax);
    }
}
