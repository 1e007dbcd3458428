/*
 * Builds a frequency line chart for one vehicle field, with one count series per type-class.
 * ByTypeClass_2D gathers the values per class, and each x value is then counted into the X-axis
 * interval that contains it. The report ID and title come from the field's name and description.
 * Series IDs and titles come from the header through SeriesData_ClassCombinedChannels.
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

public class ByTypeClass_Line extends AbstractLineChart {
  private final RawTrafficDataHeader header;

  public ByTypeClass_Line(Iterable<VehicleRec> recs, RawTrafficDataHeader header, double binWidthScale) {
    super(recs, binWidthScale);
    this.header = header;
  }

  @Override
  public NumericReportData apply (VehicleFieldsEnum XAxis) {
     ByTypeClass_2D delegate = new ByTypeClass_2D(recs, header, XAxis, XAxis);

      String ID = "vclass_count_" + XAxis.name();

      AxisNumericData X = super.createXAxis(XAxis);

      NumericReportHelper.SeriesData_ClassCombinedChannels seriesData = new NumericReportHelper.SeriesData_ClassCombinedChannels(header);
      NumericReportData result = new NumericReportData(
                                     ID, "DUMMY",
                                     X, DimensionScale.Ratio,
                                     seriesData.getSeriesIDs(),
                                     seriesData.getSeriesTitles());
      result.title =  XAxis.getDescription() +" Frequency";

      ByTypeClass_2D_Result dataByTypeClass = new ByTypeClass_2D_Result(header);
      delegate.computeByTypeClass(dataByTypeClass);
      convertToLine(dataByTypeClass.X_Y, result);

      return result;
  }

  private void convertToLine(List<Double[]>[] dataByTypeClass, NumericReportData result) {
      for (int seriesID=0; seriesID<dataByTypeClass.length; seriesID++) {
          List<Double[]> values = dataByTypeClass [seriesID];
          for (Double [] d : values) {
              // Any pair whose interval lookup or increment throws is left uncounted, and the loop
              // goes on with the next pair.
              try {
                  // Only the x value (d[0]) is used here, and the series index equals the
                  // type-class ID, so every pair of class 3 is tallied into series 3 with one
                  // incValue call.
                  AxisInterval xInterval = result.X.getAtValue(d[0]);
                  result.incValue(seriesID, xInterval.intervalID);
              } catch (Exception e) {}
          }
      }
  }
}
