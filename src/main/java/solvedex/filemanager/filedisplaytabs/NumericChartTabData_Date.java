/*
 * Shows a numeric report as a JavaFX line chart with dates along the x axis. doAddControls builds
 * the axes and the chart into dest_chart, so it must run before doSetChartData, clear or getChart,
 * which all use that field or yAxis. createAxis picks the date axis spacing by testing increments
 * in a fixed order. setChartData turns each series marked for charting into dated points, caps the
 * point count through PreventOutOfMemory and returns the fraction of intervals left out.
 */
package solvedex.filemanager.filedisplaytabs;

import solvedex.filemanager.HackedDateAxis;
import solvedex.filemanager.HackedDateAxis_Increment;
import solvedex.filemanager.HackedLogarithmicNumberAxis;
import solvedex.formats.reports.AxisTimeData;
import solvedex.formats.reports.NumericDataSeries;
import solvedex.formats.reports.NumericReportData;
import solvedex.gcfreader.reports.AxisCommonScale;
import solvedex.gcfreader.reports.ChartMarkers;
import solvedex.gcfreader.reports.GCFReaderApplicationReports;
import solvedex.traffic.formats.RawTrafficDataFilename;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Side;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.ValueAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.layout.Pane;

public class NumericChartTabData_Date extends NumericChartTabData<java.util.Date, Double> {
	private LineChart<java.util.Date, Double> dest_chart;
	private ValueAxis<Number> yAxis;
	
	private HackedDateAxis xAxis;

	protected NumericChartTabData_Date(NumericReportData d, AxisCommonScale commonScale, ChartMarkers lineMarkers, 
			RawTrafficDataFilename rawFileName, GCFReaderApplicationReports r) {
		super(d, commonScale, lineMarkers, rawFileName, r);
	}

	public void clear() {
		dest_chart.getData().clear();
	}

	
	/**
	 * return the Chart to display
	 * @return
	 */
	public XYChart<java.util.Date, Double> getChart() {
		return dest_chart;
	}

	/**
	 * add chart controls to the given UI
	 * @param target
	 */
	protected void doAddControls(Pane target) {
		// The cast expects the report's x axis to be time data; any other axis type throws
		// ClassCastException here.
		AxisTimeData t = (AxisTimeData) data.X;
		
		xAxis = createAxis(t);
		xAxis.setSide(Side.BOTTOM);

		// The linear NumberAxis is used only when both the common scale and the options allow it;
		// otherwise the y axis is a HackedLogarithmicNumberAxis.
		if (getCommonScale().yaxis.isLinearOrLog && options.isYAxisLinearOrLog) 
			yAxis = (ValueAxis<Number>) (new NumberAxis());
		else 
			yAxis = new HackedLogarithmicNumberAxis(6);
		
		yAxis.setSide(Side.LEFT);

		
		// A raw LineChart is built because yAxis is typed over Number while the chart holds Double
		// y values.
		LineChart lineChart = new LineChart(xAxis, yAxis);
		lineChart.setCreateSymbols(options.displaySymbols);
		lineChart.setAnimated(options.animated);
		dest_chart = lineChart;
		

		// Called only after dest_chart is assigned, so the shared settings go onto the chart that
		// was just built.
		setCommonChartAttributes(dest_chart);
		
		// With a null target the chart is still built and usable through getChart, but it is not
		// placed in any pane.
		if (target != null) {
			target.getChildren().add(dest_chart);
		}
	}

	
	public static HackedDateAxis createAxis(AxisTimeData t) {
		HackedDateAxis xAxis = null;
		
		// The first increment whose useThisIncrement accepts t wins, so daily is tested before
		// yearly, hourly and m15, and moving these checks changes which axis is chosen.
		if (HackedDateAxis_Increment.daily.useThisIncrement(t)) {
			return HackedDateAxis_Increment.daily.createAxis(t);
		}

		if (HackedDateAxis_Increment.yearly.useThisIncrement(t)) {
			return HackedDateAxis_Increment.yearly.createAxis(t);
		}

		if (HackedDateAxis_Increment.hourly.useThisIncrement(t)) {
			return HackedDateAxis_Increment.hourly.createAxis(t);
		}

		if (HackedDateAxis_Increment.m15.useThisIncrement(t)) {
			return HackedDateAxis_Increment.m15.createAxis(t);
		}
		
		// If no increment accepts t, a HackedDateAxis with default settings is used.
		return new HackedDateAxis();
 	}

	/**
	 * set the report data to chart
	 * @param source_data
	 */
	protected void doSetChartData(NumericReportData source_data, AxisCommonScale commonScale, int maxPoints) {
		// An automatic common y scale leaves the axis auto-ranging; a fixed one sets min and max,
		// and sets the tick unit only when yAxis is a NumberAxis.
		if (!commonScale.yaxis.isAuto()) {
			yAxis.setAutoRanging(false);
			yAxis.setLowerBound(commonScale.yaxis.min);
			yAxis.setUpperBound(commonScale.yaxis.max);
			if (yAxis instanceof NumberAxis) {
				NumberAxis yyAxis = (NumberAxis) (yAxis);
				yyAxis.setTickUnit(commonScale.yaxis.tickunit());
			}
		} 		
		// truncatedData holds the fraction of x intervals that were not drawn, 0 when nothing was
		// cut.
		truncatedData = setChartData(source_data, maxPoints, dest_chart);
	}

	
	/**
	 * set the chart data
	 * @param source_data
	 * @param maxPoints
	 * @param destination
	 */
	public static double setChartData(NumericReportData source_data, int maxPoints, LineChart<java.util.Date, Double> destination) {
		// Stays 0 unless points were cut; for example 3 series over 1000 intervals with maxPoints
		// 1200 gives 3000 points, 1200 / 3 = 400 intervals kept and 1 - 400/1000 = 0.6 returned.
		double result = 0;
		ObservableList<XYChart.Series<Date, Double>> c = FXCollections.observableArrayList();
		// If the x axis is not time data, no series are built and the chart is set to an empty
		// list.
		if (source_data.X instanceof AxisTimeData) {
			PreventOutOfMemory preventOOME = new PreventOutOfMemory(source_data, maxPoints);
			if (preventOOME.triggered()) {	
				result = preventOOME.truncatedAmount;
			}
			for(int seriesID = 0; seriesID < source_data.numberOfSeries(); seriesID++) {
				NumericDataSeries s = source_data.getSeries(seriesID);
				if (s.usage.useInChart) {				
					XYChart.Series<Date, Double> e = toDateSeries(s, preventOOME);
					c.add(e);
				}
			}
		}
		// setData replaces every series already in the chart, so earlier data does not stay
		// behind.
		destination.setData(c);
		return result;
	}	


	/**
	 * convert a NumericDataSeries to a XYChart.Series for Dates
	 * @param data 
	 * @param preventOOME 
	 * @return
	 */
	private static XYChart.Series<Date, Double> toDateSeries(NumericDataSeries data, PreventOutOfMemory preventOOME) {
		XYChart.Series<Date, Double> result = new XYChart.Series<Date, Double>();
		result.setName(data.getTitle());

		AxisTimeData X = (AxisTimeData) data.X;
		int intervals = preventOOME.getXIntervals();
		List<XYChart.Data<Date, Double>> allData = new ArrayList<XYChart.Data<Date, Double>>();
		// The same interval count from preventOOME applies to every series, so all lines stop at
		// the same x position; a null y value is skipped and leaves a gap.
		for(int i = 0; i < intervals; i++) {
			Number value = data.yValues[i];
			if (value != null) {
				// The time value is read as milliseconds since the epoch, which is what the
				// Date(long) constructor expects.
				long v = X.getTime(i).getValue().longValue();
				Date d = new Date(v);
				XYChart.Data<Date, Double> rec = new XYChart.Data<Date, Double>(d, value.doubleValue());
				allData.add(rec);
			}
		}
		// All points are added in one setAll call rather than one at a time.
		result.getData().setAll(allData);
		return result;		
	}

}
