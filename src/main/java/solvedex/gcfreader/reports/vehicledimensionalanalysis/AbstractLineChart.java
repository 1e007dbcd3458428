/*
 * Base for histogram builders that turn a vehicle field into NumericReportData. It holds the
 * records and a bin-width multiplier, which createXAxis passes to the axis factory when a subclass
 * builds its x axis.
 */
package solvedex.gcfreader.reports.vehicledimensionalanalysis;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.util.function.Function;

public abstract class AbstractLineChart implements Function<VehicleFieldsEnum, NumericReportData>{
   
    protected final Iterable<VehicleRec> recs;
    
    protected AxisNumericDataFactory axisFactory;

    private final double binWidthScale;
    
    protected AbstractLineChart(Iterable<VehicleRec> recs, double binWidthScale) {
        this.recs = recs;
        this.binWidthScale = binWidthScale;
        this.axisFactory = new AxisNumericDataFactory();
    }
    
    /**
     * Each call gets a new supplier from the factory, so every call yields its own axis object.
     */
    protected final AxisNumericData createXAxis(VehicleFieldsEnum XAxis) {
        return axisFactory.create(XAxis, binWidthScale).get();
    }
    
}
