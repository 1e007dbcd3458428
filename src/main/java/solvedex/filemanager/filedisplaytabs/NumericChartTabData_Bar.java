/*
 * Shows a numeric report as a JavaFX bar chart, with text categories on the x axis and integer
 * values on the y axis. doAddControls creates the axes and the chart. doSetChartData then applies
 * any fixed y scale and converts each chartable series into bar data, capped by the point limit,
 * and records how much was cut.
 */
package solvedex.filemanager.filedisplaytabs;

import solvedex.formats.reports.AxisInterval;
import solvedex.formats.reports.NumericDataSeries;
import solvedex.formats.reports.NumericReportData;
import solvedex.gcfreader.reports.AxisCommonScale;
import solvedex.gcfreader.reports.ChartMarkers;
import solvedex.gcfreader.reports.GCFReaderApplicationReports;
import solvedex.traffic.formats.RawTrafficDataFilename;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Side;
import javafx.scene.chart.Axis;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.layout.Pane;

/**
 * Base class for numeric bar charts.
 *
 */
public class NumericChartTabData_Bar extends NumericChartTabData<String, Integer> {

    /**
     * Created in doAddControls; clear and getChart assume that method has already run.
     */
    private XYChart<String, Integer> dest_chart;
    private NumberAxis yAxis;
    private CategoryAxis xAxis;

    protected NumericChartTabData_Bar(NumericReportData d, AxisCommonScale commonScale, ChartMarkers lineMarkers, RawTrafficDataFilename rawFileName, GCFReaderApplicationReports reader) {
        super(d, commonScale, lineMarkers, rawFileName, reader);
    }

    @Override
    public void clear() {
        dest_chart.getData().clear();
    }

    @Override
    public XYChart<String, Integer> getChart() {
        return dest_chart;
    }

    protected XYChart createChart(Axis x, NumberAxis y) {
        return new BarChart(x, yAxis);
    }

    @Override
    protected void doAddControls(Pane target) {
        yAxis = new NumberAxis();
        yAxis.setSide(Side.LEFT);
        xAxis = new CategoryAxis();
        xAxis.setSide(Side.BOTTOM);
        dest_chart = createChart(xAxis, yAxis);
        setCommonChartAttributes(dest_chart);

        if (target != null) {
            target.getChildren().add(dest_chart);
        }
    }

    @Override
    protected void doSetChartData(NumericReportData source_data, AxisCommonScale commonScale, int maxPoints) {
        // The common scales are applied before the chart data is set.

        if (commonScale.yaxis.isAuto() == false) {
            yAxis.setAutoRanging(false);
            yAxis.setLowerBound(commonScale.yaxis.min);
            yAxis.setUpperBound(commonScale.yaxis.max);
            yAxis.setTickUnit(commonScale.yaxis.tickunit());
        }
    
        if (commonScale.xaxis.isAuto() == false) {
            // nothing is done for a fixed x axis.
        }

        truncatedData = setChartData(source_data, maxPoints, dest_chart);

    }

    ////////////////////////////////////////////////////////////////////////////////////
    // static helper methods.
    public static double setChartData(NumericReportData source_data, int maxPoints, XYChart<String, Integer> destination) {
        // Returns the truncated fraction reported by the out-of-memory guard, or 0 when the guard
        // did not trigger; the guard also decides how many x intervals each series gets.
        double result = 0D;
        PreventOutOfMemory preventOOME = new PreventOutOfMemory(source_data, maxPoints);
        if (preventOOME.triggered()) {
            result = preventOOME.truncatedAmount;
        }
        ObservableList<XYChart.Series<String, Integer>> c = FXCollections.observableArrayList();
        for (int seriesID = 0; seriesID < source_data.numberOfSeries(); seriesID++) {
            NumericDataSeries s = source_data.getSeries(seriesID);
            // Series not flagged for charting are left out, and the whole series list on the chart
            // is replaced at once rather than appended to.
            if (s.usage.useInChart) {
                XYChart.Series<String, Integer> e = toSeries(s, preventOOME);
                c.add(e);
            }
        }
        destination.setData(c);
        return result;

    }

    private static XYChart.Series<String, Integer> toSeries(NumericDataSeries series, PreventOutOfMemory preventOOME) {
        final XYChart.Series<String, Integer> result = new XYChart.Series<>();
        result.setName(series.getTitle());

        // Every series is cut to the same interval count chosen by the guard, so all the bars line
        // up on shared categories.
        int intervals = preventOOME.getXIntervals();

        List<XYChart.Data<String, Integer>> allData = new ArrayList<>();

        for (int i = 0; i < intervals; i++) {
            Number yvalue = series.yValues[i];
            AxisInterval ai = series.X.get(i);
            XYChart.Data<String, Integer> rec = null;
            // Missing values are drawn as zero-height bars so that every category stays present,
            // and values are cut to int, so 3.7 becomes 3.
            if (yvalue != null) {
                rec = new XYChart.Data<>(ai.getLabel(), yvalue.intValue());
            } else {
                rec = new XYChart.Data<>(ai.getLabel(), 0);
            }
            allData.add(rec);
        }
        // Filling a plain list first and then setting it in one call updates the observable series
        // once rather than once per point.
        result.getData().setAll(allData);

        return result;
    }

}
