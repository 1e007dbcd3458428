/*
 * Each constant is a named scatter-chart analysis that can build a supplier of maps from series
 * name to (x, y) points, grouped either by number of axles or by channel. compute chooses the
 * grouping and takes the map from the supplier. It then builds the title and subtitle with
 * SimpleChartTitles and hands everything to the given printer to write outFile. The constant's
 * title is what toString shows.
 */
package solvedex.gcfreader.reports.vehicledimensionalanalysis;

import solvedex.gcfreader.reports.GCFReaderApplicationReports;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleRec;

import java.io.File;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Scatter chart analyses; the series are either by number of axles
 * or by channel.
 */
public enum SpecialScatterChartAnalysisEnum {
  /**
   * Compares each vehicle's leading axle spacing with the following one; the two trailing strings
   * become the x and y axis labels.
   */
  axlespacing1_axlespacing2 ("Leading vs Following Spacing", "Leading Spacing", "Following Spacing") {
    @Override
    protected Supplier<Map<String, Iterable<Double[]>>> getByNAxles (Iterable<VehicleRec> recs, RawTrafficDataHeader header) {
      return new Axle1VsAxle2_ByNAxles_2D (recs);
    }
    @Override
    protected Supplier<Map<String, Iterable<Double[]>>> getByChannels (Iterable<VehicleRec> recs, RawTrafficDataHeader header) {
      return new Axle1VsAxle2_ByChannels_2D(recs, header);
    }
  }
  ;

  /**
   * Axis labels, used only to compose the chart title in compute.
   */
  private final String xAxis, yAxis;
  /**
   * @return the title
   */
  @Override
  public String toString() {
    return title;
  }
  private final String title;

  private Supplier<Map<String, Iterable<Double[]>>> create2DScatter (int seriesAxlesOrChannels, Iterable<VehicleRec> recs, RawTrafficDataHeader header) {
    // Exactly 1 selects the by-axles grouping; any other value, such as 0 or 2, builds the
    // per-channel scatter.
    return 
            seriesAxlesOrChannels == 1 ? 
            getByNAxles (recs, header) :
            new Axle1VsAxle2_ByChannels_2D(recs, header);
  }

  /**
   * @param addsubtitle  - for instance, the density plot intervals
   */
  public final void compute(
    int seriesAxlesOrChannels, 
    RawTrafficDataHeader header, 
    Iterable<VehicleRec> recs, String addsubtitle, 
    GCFReaderApplicationReports.ScatterChartPrinter scatterChartPrinter, RawTrafficDataFilename rawFileName, File outFile) throws Exception {

    Supplier<Map<String, Iterable<Double[]>>> report = create2DScatter(seriesAxlesOrChannels, recs, header);
    Map<String, Iterable<Double[]>> X_YMap = report.get();

    SimpleChartTitles titles = new SimpleChartTitles();
    // The title reads "x label vs y label", here "Leading Spacing vs Following Spacing".
    titles.setTitle(xAxis, yAxis);
    titles.setSubtitle(rawFileName, addsubtitle);

    //--- invoke the real printer
    scatterChartPrinter.printScatterChart(titles.getTitle(), titles.getSubtitle(), X_YMap, outFile);
  }

  protected abstract Supplier<Map<String, Iterable<Double[]>>> getByNAxles (Iterable<VehicleRec> recs, RawTrafficDataHeader header);
  protected abstract Supplier<Map<String, Iterable<Double[]>>> getByChannels (Iterable<VehicleRec> recs, RawTrafficDataHeader header);


  SpecialScatterChartAnalysisEnum(String title, String xAxis, String yAxis) {
    this.title = title;
    this.xAxis = xAxis;
    this.yAxis = yAxis;
  }

}
