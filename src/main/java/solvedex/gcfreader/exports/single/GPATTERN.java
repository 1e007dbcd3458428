/*
 * Computed vehicle field named after VehicleFieldsEnum.gpattern. It returns that field's value for
 * a vehicle, or null when reading the value throws any exception.
 */
package solvedex.gcfreader.exports.single;

import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleRecComputedValue;

public class GPATTERN extends VehicleRecComputedValue {

    public GPATTERN() {
        super(VehicleFieldsEnum.gpattern.name(), false, 32);
    }

    @Override
    public Object apply(VehicleRec veh) {
        try {
            return VehicleFieldsEnum.gpattern.getValue(veh, null);
        } catch (Exception e) {
            return null;
        }
    }

}
