/*
 * Prefix operand on the station label's region name field, built on the shared starts-with logic
 * and reported as region_starts.
 */
package solvedex.gcfselectors;

import solvedex.traffic.formats.StationLabelElementField;

public class RegionStartsWithOperand extends _StartsWithOperand {


    public RegionStartsWithOperand() {
        super(StationLabelElementField.regionname);
    }

    @Override
    public OperandTypeID getTypeID() {
        return OperandTypeID.region_starts;

    }

}
