/*
 * Builds a per-channel frequency histogram of one vehicle field. apply reuses ByChannels_2D's
 * computation with the field on both axes, so x equals y in each stored pair and only the first
 * element is read. convertToLine then places each value in an x-axis bin and increments that
 * channel's count. SeriesData_PerChannel supplies series IDs and titles from the header and maps
 * channel IDs to series indexes.
 */
package solvedex.gcfreader.reports.vehicledimensionalanalysis;

import solvedex.formats.reports.AxisInterval;
import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.DimensionScale;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.numeric.NumericReportHelper;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.util.List;
import java.util.Map;

public class ByChannels_Line extends AbstractLineChart{

    
    private final RawTrafficDataHeader header;
    
    public ByChannels_Line(Iterable<VehicleRec> recs, RawTrafficDataHeader header, double binWidthScale) {
        super(recs, binWidthScale);
        this.header = header;
    }
    
    @Override
    public NumericReportData apply(VehicleFieldsEnum XAxis) {
        
        // Only computeByChannelID is used from the delegate; its get is never called, so the map
        // keys stay numeric channel IDs.
        ByChannels_2D delegate = new ByChannels_2D(recs, header, XAxis, XAxis);
        
        final String ID = "channel_count_" + XAxis.name();
        
        AxisNumericData X = createXAxis(XAxis);
        
        NumericReportHelper.SeriesData_PerChannel seriesData = new NumericReportHelper.SeriesData_PerChannel(header);
        
        
        NumericReportData result = new NumericReportData(ID, "DUMMY", X, DimensionScale.Ratio, seriesData.getSeriesIDs(), seriesData.getSeriesTitles());
        
        result.title = XAxis.getDescription() + " Frequency";
        
        ByChannels_2D_Result dataByChannelID = new ByChannels_2D_Result(header);
        delegate.computeByChannelID(dataByChannelID);
        
        convertToLine(dataByChannelID.result, result, seriesData);
        
        return result;
    }

    private void convertToLine(Map<Integer, List<Double[]>> dataByID, NumericReportData result, NumericReportHelper.SeriesData_PerChannel seriesData) {
        
        for (Map.Entry<Integer, List<Double[]>> seriesByChannel: dataByID.entrySet()) {
            
            int seriesID = seriesData.getSeriesID(seriesByChannel.getKey());
            
            // Any exception while locating the bin, such as for a value outside the axis, is
            // caught, and that value is simply not counted.
            for (Double[] d: seriesByChannel.getValue()) {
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
