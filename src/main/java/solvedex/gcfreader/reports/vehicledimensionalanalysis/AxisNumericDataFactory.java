/*
 * Chooses a bin count and bin width for a vehicle field and wraps them in a supplier of the x
 * axis.
 */
package solvedex.gcfreader.reports.vehicledimensionalanalysis;

import solvedex.formats.reports.AxisNumericData;
import solvedex.traffic.formats.VehicleFieldsEnum;

import java.util.function.Supplier;

public class AxisNumericDataFactory {
    public Supplier<AxisNumericData> create(VehicleFieldsEnum field, double binWidthScale) {
        // Fields with no case below keep 20 bins of width 1.
        int BINS = 20;
        
        double BINWIDTH = 1d;
        
        switch (field) {
            case speed:
                BINS = 30;
                BINWIDTH = 5d;
                break;
            case wbase:
                BINS = 100;
                BINWIDTH = 0.1d;
                break;
            case length:
                BINS = 100;
                BINWIDTH = 0.5d;
                break;
            case mass:
                BINS = 100;
                BINWIDTH = 1000d;
                break;
            case headway:
                BINS = 60;
                BINWIDTH = 1000d;
                break;
            case overhang:
                BINS = 100;
                BINWIDTH = 0.2d;
                break;
        }
        
        // Only the width is scaled: speed with scale 2 gives 30 bins of width 10, and the bin
        // count stays fixed.
        return new AxisNumericDataSupplier(field, BINS, BINWIDTH*binWidthScale);
    }
}
