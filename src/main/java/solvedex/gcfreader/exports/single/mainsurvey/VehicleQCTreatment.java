/*
 * Holds the two optional filters for the main survey report: a count predicate and a
 * speed-and-class filter. Each test method applies its filter when one is set and returns true
 * when it is null, so an unset filter accepts every record.
 */
package solvedex.gcfreader.exports.single.mainsurvey;

import solvedex.gcfreader.exports.VehicleFilterFactory;
import solvedex.traffic.formats.VehicleRec;

import java.util.function.Predicate;

/**
 * For the 'MainSurvey Report' the options are specifically doing VehicleQCTreatment.
 *
 */
public final class VehicleQCTreatment {

    private Predicate<VehicleRec> vehCount = null;
    private VehicleFilterFactory.SpeedAndClassFilter vehSpeedAndClass = null;

    public void init(Predicate<VehicleRec> vehCount, VehicleFilterFactory.SpeedAndClassFilter vehClassAndSpeed) {
        this.vehCount = vehCount;
        setVehSpeedAndClass(vehClassAndSpeed);

    }

    public void setVehSpeedAndClass(VehicleFilterFactory.SpeedAndClassFilter value) {
        vehSpeedAndClass = value;
    }
    
    public Predicate<VehicleRec> getVehCount() {
        return vehCount;
    }
    
    public VehicleFilterFactory.SpeedAndClassFilter getSpeedAndClass() {
        return vehSpeedAndClass;
    }
    
    /**
     * Despite the setter-like name, this overload only tests the record against the
     * speed-and-class filter.
     */
    public boolean setVehSpeedAndClass(VehicleRec rec) {
        if (vehSpeedAndClass != null) {
            return vehSpeedAndClass.test(rec);
        }
        return true;
    }

    /**
     * Tests the record against the count predicate, passing every record when none is set.
     */
    public boolean vehCount(VehicleRec rec) {
        if (vehCount != null) {
            return vehCount.test(rec);
        }
        return true;
    }

}
