/*
 * A speed-and-class filter with two extra checks: an absolute speed cap and an optional free-flow
 * check. init copies settings from another SpeedAndClassFilter and, for a positive separation,
 * builds a RemoveCongestedVehicles filter from the header. test passes a record only when all
 * checks pass.
 */
package solvedex.gcfreader.exports;

import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.operators.RemoveCongestedVehicles;

import java.util.function.Predicate;

public class MTEFilter extends VehicleFilterFactory.SpeedAndClassFilter {
    
    private Predicate<VehicleRec> freeFlowingFilter;
    public MTEFilter(int minKph, int maxKph, int maxVC) {
        super(minKph,maxKph,maxVC);
        
    }
    
    public void init(VehicleFilterFactory.SpeedAndClassFilter SpeedAndClass, RawTrafficDataHeader header,  long separationMSecs) {
        this.setFrom(SpeedAndClass);
        if (separationMSecs  >0) {
            RemoveCongestedVehicles removeNonFreeFlowing = new RemoveCongestedVehicles(separationMSecs);
            freeFlowingFilter = removeNonFreeFlowing.createFilter(header);
        }
    }
    
    /**
     * Integer.MAX_VALUE means the cap rejects nothing here unless a subclass overrides it. The
     * check uses >=, so a speed equal to the cap fails.
     */
    protected int getAbsoluteSpeedMaxKph() {
        return Integer.MAX_VALUE;
    }
    
    @Override
    public boolean test(VehicleRec t) {
        
        //default rule, the absolute speed maximum has to pass
        if (t.getSpeedKph() >= this.getAbsoluteSpeedMaxKph()) {
            return false;
        }
        if (super.test(t) == false) {
            return false;
        }
        // Skipped when init was not called or the separation was zero or negative, since the
        // filter is then null.
        if ( freeFlowingFilter != null && freeFlowingFilter.test(t) == false) {
            return false;
        }
        
        return true;
    }
}
