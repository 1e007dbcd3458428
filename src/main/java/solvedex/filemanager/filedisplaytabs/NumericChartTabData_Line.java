/*
 * Shows a numeric report as a JavaFX line chart with an integer x axis, using LineChartWithMarkers
 * so vertical and horizontal marker lines can be drawn over the data. doAddControls must run
 * first, because it creates dest_chart, xAxis and yAxis, which doSetChartData and clear use.
 * doSetChartData sets any fixed axis ranges from the common scale and then calls setChartData.
 * That method builds one series per charted data series, caps the intervals through
 * PreventOutOfMemory, replaces the chart data and adds the markers.
 */
package solvedex.filemanager.filedisplaytabs;

import solvedex.filemanager.HackedLogarithmicNumberAxis;
import solvedex.formats.reports.AxisInterval;
import solvedex.formats.reports.AxisNumericData;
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
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.ValueAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.layout.Pane;

/**
 * java FX line chart
 *
 */
public class NumericChartTabData_Line extends NumericChartTabData<java.lang.Integer, Double> {
	
	private XYChart<java.lang.Integer, Double> dest_chart;
	private ValueAxis<Number> yAxis;
	private NumberAxis xAxis;
	
	protected NumericChartTabData_Line(NumericReportData d, AxisCommonScale commonScale, ChartMarkers lineMarkers, RawTrafficDataFilename rawFileName, GCFReaderApplicationReports downloadFile) {
		super(d, commonScale, lineMarkers, rawFileName, downloadFile);
	}

	public void clear() {
		dest_chart.getData().clear();		
	}
	
	/**
	 * return the Chart to display
	 * @return
	 */
	public XYChart<java.lang.Integer, Double> getChart() {
		return dest_chart;
	}

	/**
	 * add chart controls to the given UI
	 * @param target
	 */
	protected void doAddControls(Pane target) {
		// The linear NumberAxis is used only when both the common scale and the options allow it;
		// otherwise the y axis is logarithmic.
		if (getCommonScale().yaxis.isLinearOrLog && options.isYAxisLinearOrLog) 
			yAxis = (ValueAxis<Number>) (new NumberAxis());
		else 
			yAxis = new HackedLogarithmicNumberAxis(6);
		yAxis.setSide(Side.LEFT);
		
		xAxis = new NumberAxis();
		xAxis.setSide(Side.BOTTOM);

		// xAxis is cast to a raw Axis because the chart holds Integer x values while NumberAxis is
		// typed over Number.
		LineChartWithMarkers lineChart = new LineChartWithMarkers((Axis) xAxis, yAxis);
		lineChart.setCreateSymbols(options.displaySymbols);
		
		dest_chart = lineChart;
		
		setCommonChartAttributes(dest_chart);

		// With a null target the chart is built but not placed in any pane.
		if (target != null) {
			target.getChildren().add(dest_chart);
		}
	}


	/**
	 * set the report data to chart
	 * @param source_data
	 */
	protected void doSetChartData(NumericReportData source_data, AxisCommonScale commonScale, int maxPoints) {
		// An automatic common y scale leaves the axis auto-ranging; the tick unit is set only when
		// yAxis is a NumberAxis.
		if (!commonScale.yaxis.isAuto()) {
			yAxis.setAutoRanging(false);
			yAxis.setLowerBound(commonScale.yaxis.min);
			yAxis.setUpperBound(commonScale.yaxis.max);
			if (yAxis instanceof NumberAxis) {
				NumberAxis yyAxis = (NumberAxis) (yAxis);
				yyAxis.setTickUnit(commonScale.yaxis.tickunit());
			}
		} 		
		// A fixed x scale turns off auto-ranging and applies min, max and tick unit through
		// setFixedRange.
		if (!commonScale.xaxis.isAuto()) {
			setFixedRange(xAxis, commonScale.xaxis);
			if (xAxis instanceof NumberAxis) {
				NumberAxis xAxis = (NumberAxis) (this.xAxis);
			}
		}
		// Passing lineMarkers makes the markers appear on this chart; truncatedData keeps the
		// fraction of intervals dropped.
		truncatedData = setChartData(source_data, maxPoints, dest_chart, lineMarkers);
	}
	
	/**
	 * Passes null markers, so no cast to LineChartWithMarkers happens and any XYChart can be the
	 * destination.
	 */
	public static double setChartData(NumericReportData source_data, int maxPoints, XYChart<java.lang.Integer, Double> dest) {
		return setChartData(source_data, maxPoints, dest, null);
	}

	
	/**
	 * set the chart data
	 * @param source_data
	 * @param dest
	 */
	public static double setChartData(NumericReportData source_data, int maxPoints, XYChart<java.lang.Integer, Double> dest, ChartMarkers lineMarkers) {
		double result = 0;
		// For example, 4 series over 500 intervals with maxPoints 1000 gives 2000 points, so 250
		// intervals are kept and 0.5 is returned.
		PreventOutOfMemory preventOOME = new PreventOutOfMemory(source_data, maxPoints);
		if (preventOOME.triggered()) {	
			result = preventOOME.truncatedAmount;
		}
		ObservableList<XYChart.Series<java.lang.Integer, Double>> c = FXCollections.observableArrayList();
		for(int seriesID = 0; seriesID < source_data.numberOfSeries(); seriesID++) {
			NumericDataSeries s = source_data.getSeries(seriesID);
			if (s.usage.useInChart) {				
				XYChart.Series<java.lang.Integer, Double> e = toSeries(s, preventOOME);
				c.add(e);
			}
		}
		// setData replaces all earlier series; the markers are added after it.
		dest.setData(c);
		if (lineMarkers != null) {
			// When markers are given, dest must be a LineChartWithMarkers, or this cast throws
			// ClassCastException.
			LineChartWithMarkers lineChart = (LineChartWithMarkers) (Object) dest;
			// Each marker is added with the color stored at the same index, vertical lines first
			// and then horizontal ones.
			for(int i = 0; i < lineMarkers.getVerticalSize(); i++) {
				Number verticalMarker = lineMarkers.getVertical(i);
				lineChart.addVerticalValueMarker(verticalMarker, lineMarkers.getVerticalColor(i));
			}
			for(int i = 0; i < lineMarkers.getHorizontalSize(); i++) {
				Number horizontalMarker = lineMarkers.getHorizontal(i);			
				lineChart.addHorizontalValueMarker(horizontalMarker, lineMarkers.getHorizontalColor(i));
			}
		}
		return result;
	}
	
	/**
	 * Turns off auto-ranging so the given min, max and tick unit stay fixed however the data
	 * changes.
	 */
	public static void setFixedRange(NumberAxis axis, AxisCommonScale.AxisCommonScaleElement commonScale) {
		axis.setAutoRanging(false);
		axis.setLowerBound(commonScale.min);
		axis.setUpperBound(commonScale.max);
		axis.setTickUnit(commonScale.tickunit());
	}

	/**
	 * convert a NumericDataSeries to a XYChart.Series for integer x values
	 * @param data
	 * @param preventOOME 
	 * @return
	 */
	private static XYChart.Series<java.lang.Integer, Double> toSeries(NumericDataSeries data, PreventOutOfMemory preventOOME) {
		XYChart.Series<java.lang.Integer, Double> result = new XYChart.Series<java.lang.Integer, Double>();
		result.setName(data.getTitle());

		// Only the first intervals points of each series are converted, the same count for every
		// series.
		int intervals = preventOOME.getXIntervals();
		AxisNumericData X = (AxisNumericData) data.X;
		List<XYChart.Data<java.lang.Integer, Double>> allData = new ArrayList<XYChart.Data<java.lang.Integer, Double>>();
		for(int i = 0; i < intervals; i++) {
			Number yvalue = data.yValues[i];
			// A null y value adds no point, so the line skips that interval.
			if (yvalue != null) {
				AxisInterval ai = X.get(i);
				// The x value comes from the interval at the same index, turned into a whole
				// number with intValue.
				XYChart.Data<java.lang.Integer, Double> rec = new XYChart.Data<java.lang.Integer, Double>(ai.getValue().intValue(), yvalue.doubleValue());
				allData.add(rec);
			}
		}
		result.getData().setAll(allData);
		return result;
	}
}
