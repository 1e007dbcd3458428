/*
 * Builds one ratio-scale axis from a field's description, bin count and width in the constructor;
 * get then returns that same instance on every call.
 */
package solvedex.gcfreader.reports.vehicledimensionalanalysis;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.DimensionScale;
import solvedex.traffic.formats.VehicleFieldsEnum;

import java.util.function.Supplier;

public class AxisNumericDataSupplier implements Supplier<AxisNumericData>{
    
    final AxisNumericData axis;

    AxisNumericDataSupplier(VehicleFieldsEnum field, int BINS, double BINWIDTH) {
        this.axis = new AxisNumericData(field.getDescription(), 0, BINS, BINWIDTH, DimensionScale.Ratio);
    }

    @Override
    public AxisNumericData get() {
        return axis;
    }

}
