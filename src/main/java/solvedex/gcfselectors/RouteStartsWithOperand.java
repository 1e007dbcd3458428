/*
 * Prefix operand on the station label's path id field, reported as route_starts; its constructor
 * is protected, unlike the region variant.
 */
package solvedex.gcfselectors;

import solvedex.traffic.formats.StationLabelElementField;

public class RouteStartsWithOperand extends _StartsWithOperand {


    protected RouteStartsWithOperand() {
        super(StationLabelElementField.pathid);
    }

    @Override
    public OperandTypeID getTypeID() {
        return OperandTypeID.route_starts;

    }

}
