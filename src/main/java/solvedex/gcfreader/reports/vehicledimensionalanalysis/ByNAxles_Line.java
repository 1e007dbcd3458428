/*
 * Builds a frequency histogram of one vehicle field, with one series per axle-count slot. apply
 * fills a ByNAxles_2D_Result through ByNAxles_2D with the field on both axes. It then counts the
 * first element of each pair into an x-axis bin of the matching series.
 */
package solvedex.gcfreader.reports.vehicledimensionalanalysis;

import solvedex.formats.reports.AxisInterval;
import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.DimensionScale;
import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.util.List;

public class ByNAxles_Line extends AbstractLineChart{

    
    public ByNAxles_Line(Iterable<VehicleRec> recs, double binWidthScale) {
        super(recs, binWidthScale);
    }

    @Override
    public NumericReportData apply(VehicleFieldsEnum XAxis) {
        
        ByNAxles_2D delegate = new ByNAxles_2D(recs, XAxis, XAxis);
        
        ByNAxles_2D_Result dataByNAxles = new ByNAxles_2D_Result();
        delegate.computeByNAxles(dataByNAxles);
        
        final String ID = "naxles_count_" + XAxis.name();
        
        AxisNumericData X = createXAxis(XAxis);
        
        // The eleven series line up with the result's eleven slots. "axles_1" stays empty because
        // single-axle pairs are discarded, and "axles_10" counts every vehicle with 10 or more
        // axles.
        String[] seriesIDs      = new String[11];
        String[] seriesLabels   = new String[11];
        
        for (int i = 0; i < 11; i ++) {
            seriesIDs[i] = "axles_" + i;
            seriesLabels[i] = i + " Axles";
        }
        
        NumericReportData result = new NumericReportData(ID, "DUMMY", X, DimensionScale.Ratio, seriesIDs, seriesLabels);
        
        result.title = XAxis.getDescription() + " Frequency";
        
        convertToLine(dataByNAxles.X_Y, result);
        
        return result;
    }

    private void convertToLine(List<Double[]>[] dataByNAxles, NumericReportData result) {
        
        // The slot index is used directly as the series ID.
        for (int seriesID = 0; seriesID < dataByNAxles.length; seriesID ++) {
            
            List<Double[]> values = dataByNAxles[seriesID];
            
            for (Double[] d: values) {
                // Any exception while locating the bin, such as for a value outside the axis, is
                // swallowed, and that value is not counted.
                try {
                    AxisInterval xInterval = result.X.getAtValue(d[0]);
                    result.incValue(seriesID, xInterval.intervalID);
                } catch (Exception e) {
                    //out of bounds!
                }
            }
        }
    }
}
