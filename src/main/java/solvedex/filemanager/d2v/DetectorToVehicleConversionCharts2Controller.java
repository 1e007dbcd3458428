/*
 * Fills six JavaFX charts with numeric reports computed for one converted output file.
 * reloadCharts is the entry point and calls one reload method per chart. Each of these fetches a
 * named report, plots its data and then sets axis ranges and ticks. A flag that is set only after
 * plotting succeeds makes each method clear its chart when the report is null or an exception is
 * thrown. Exceptions go to the optional onError callback instead of propagating, so one failing
 * chart does not stop the rest. Choosing US customary units passes option adjustments to the speed
 * and two-axle wheelbase reports.
 */
package solvedex.filemanager.d2v;

import com.wellalin.trafficsensors2.DetectionToVehicleAlgorithmConversionOptions;

import solvedex.filemanager.HackedDateAxis;
import solvedex.filemanager.HackedDateAxis_Increment;
import solvedex.filemanager.filedisplaytabs.NumericChartTabData_Bar;
import solvedex.filemanager.filedisplaytabs.NumericChartTabData_Date;
import solvedex.filemanager.filedisplaytabs.NumericChartTabData_Line;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.gcfreader.reports.GCFReaderApplicationReports;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.WKClassificationSystemName;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.function.Consumer;

import javafx.fxml.FXML;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;

/**
 * This is the controller for graphs displayed in the Fragments Charts Window
 *
 */
public class DetectorToVehicleConversionCharts2Controller {

	@FXML LineChart<Integer,Double> chart_channel_count_speed;
	@FXML NumberAxis xaxis_channel_count_speed;
	@FXML NumberAxis yaxis_channel_count_speed;

	@FXML LineChart<Integer,Double> chart_channel_count2axle_wbase;
	@FXML NumberAxis xaxis_channel_count2axle_wbase;
	@FXML NumberAxis yaxis_channel_count2axle_wbase;

	@FXML BarChart<String,Integer> chart_channel_count_vclass;
	@FXML CategoryAxis xaxis_channel_count_vclass;
	@FXML NumberAxis yaxis_channel_count_vclass;

	@FXML LineChart<Date,Double>   chart_channel_avgspeed_time;
	@FXML HackedDateAxis           xaxis_channel_avgspeed_time;
	@FXML NumberAxis               yaxis_channel_avgspeed_time;

	@FXML LineChart<Date,Double>   chart_carrigidcombo_count_time;
	@FXML HackedDateAxis           xaxis_carrigidcombo_count_time;
	@FXML NumberAxis               yaxis_carrigidcombo_count_time;

	@FXML LineChart<Integer,Double> chart_channel_count6axle_wbase;
	@FXML NumberAxis xaxis_channel_count6axle_wbase;
	@FXML NumberAxis yaxis_channel_count6axle_wbase;


	/**
	 * Receives exceptions caught while building any chart; when it is null, errors are dropped and
	 * the affected chart is simply left empty.
	 */
	Consumer<Throwable> onError;

	@FXML private void initialize()
	{
	}

	private void handleError(Throwable th)
	{
		if (onError != null) {
			onError.accept(th);
		}
	}

	/**
	 * Each constant is a Consumer that adjusts the fragment computation options before a report is
	 * computed; it is passed instead of null when metric units are not selected.
	 */
	enum USCustomaryUnitsOptions implements Consumer<FragmentComputationOptions> {

		Apply5MPHBins() {
			@Override
			public void accept(FragmentComputationOptions opts) {
				// Replaces the speedbin property with the 5 mph classification name, so speeds are
				// counted in 5 mph bins.
				opts.setFragmentProperty("speedbin", WKClassificationSystemName._5mph.getName());
			}
		},
		Apply12InchWBase() {
			@Override
			public void accept(FragmentComputationOptions opts) {
				// NO CHANGING PARAMATERS AT THE MOMENT
			}
		};
	}


	private void reloadChannelCountSpeed(RawTrafficDataFilename fileName, GCFReaderApplicationReports reports, boolean metricOrUSC) {

		// True means metric and passes null, which leaves the report options unchanged; false
		// applies the 5 mph bins.
		Consumer<FragmentComputationOptions> compOptions = (metricOrUSC) ? null : USCustomaryUnitsOptions.Apply5MPHBins;

		boolean didConvert = false;
		try{

			// Fragment options are looked up under the same report key that is then passed to
			// getNumericReport, so the two keys must match.
			java.util.Properties fragopts = reports.getFragmentComputationOptions("channel_count_speed");
			GCFReaderApplicationReports.NumericReportDataPlusOptions nrd =
					reports.getNumericReport(fileName, "channel_count_speed", fragopts, compOptions);

			if (nrd != null) {
				NumericChartTabData_Line.setChartData(nrd.data, 10000, chart_channel_count_speed);

				DetectorToVehicleConversionChartsController.setFixedXAxis(chart_channel_count_speed, nrd.opts, 120.0);

				// Major ticks every 5 units with 5 minor divisions are set after the fixed axis
				// call, whatever the unit choice.
				xaxis_channel_count_speed.setTickUnit(5.0);
				xaxis_channel_count_speed.setMinorTickCount(5);

				didConvert = true;
			}
		}
		catch (Exception e){
			handleError(e);
		}
		// Clearing removes series left from a previously shown file, so a missing report or a
		// failure leaves the chart empty rather than stale.
		if (! didConvert) {
			chart_channel_count_speed.getData().clear();
		}
	}

	private void reloadChannelAvgSpeedTime(RawTrafficDataFilename fileName, GCFReaderApplicationReports reports) {

		boolean didConvert = false;
		try{
			java.util.Properties fragopts = reports.getFragmentComputationOptions("channel_avgspeed_time");
			GCFReaderApplicationReports.NumericReportDataPlusOptions nrd =
				reports.getNumericReport(fileName, "channel_avgspeed_time", fragopts);

			if (nrd != null) {

				{
					// Set the data range on the date axis.
					GregorianCalendar gc1 = RawFmtUtils.trimDay(nrd.data.X.getFirst().getValue().longValue());
					GregorianCalendar gc2 = RawFmtUtils.trimDay(nrd.data.X.getLast().getValue().longValue());
					// The end bound is the trimDay value of the last sample plus one calendar day,
					// so it lies past the final sample, and the axis is then split into 6-hour
					// intervals.
					gc2.add(GregorianCalendar.DATE, 1);
					xaxis_channel_avgspeed_time.init(HackedDateAxis_Increment.hourly, HackedDateAxis.Interval.HOUR_6, gc1.getTime(), gc2.getTime());
				}
				NumericChartTabData_Date.setChartData(nrd.data, 10000, chart_channel_avgspeed_time);
				didConvert = true;
			}
		}
		catch (Exception e) {
			handleError(e);
		}
		if (! didConvert) {
			chart_channel_avgspeed_time.getData().clear();
		}
	}



	private void reloadCountCarsRigidsCombos(
			DetectionToVehicleAlgorithmConversionOptions opts,
			RawTrafficDataFilename fileName,
			GCFReaderApplicationReports reports
		) {

		boolean didConvert = false;
		try{

			java.util.Properties fragopts = reports.getFragmentComputationOptions("vclass_count_time");
			GCFReaderApplicationReports.NumericReportDataPlusOptions nrd =
					reports.getNumericReport(fileName, "vclass_count_time", fragopts);

			if (nrd != null) {

				// Fix date axis
				{
					// Set the data range on the date axis.
					GregorianCalendar gc1 = RawFmtUtils.trimDay(nrd.data.X.getFirst().getValue().longValue());
					GregorianCalendar gc2 = RawFmtUtils.trimDay(nrd.data.X.getLast().getValue().longValue());
					// The same day-bound calculation as the average speed chart, applied to
					// vehicle class counts over time.
					gc2.add(GregorianCalendar.DATE, 1);
					xaxis_carrigidcombo_count_time.init(HackedDateAxis_Increment.hourly, HackedDateAxis.Interval.HOUR_6, gc1.getTime(), gc2.getTime());
				}
				NumericChartTabData_Date.setChartData(nrd.data, 10000, chart_carrigidcombo_count_time);

				didConvert = true;
			}

		}
		catch (Exception e)
		{
			handleError(e);
		}

		if (! didConvert) {
			chart_carrigidcombo_count_time.getData().clear();
		}
	}


	private void reloadChannelCount2AxleWBase(RawTrafficDataFilename fileName, GCFReaderApplicationReports reports, boolean metricOrUSC) {

		// Apply12InchWBase currently changes nothing, so both unit choices compute the same
		// wheelbase report; only the argument passed differs, null versus the consumer.
		Consumer<FragmentComputationOptions> compOptions = (metricOrUSC) ? null : USCustomaryUnitsOptions.Apply12InchWBase;

		boolean didConvert = false;
		try{

			java.util.Properties fragopts = reports.getFragmentComputationOptions("channel_count2axle_wbase");
			GCFReaderApplicationReports.NumericReportDataPlusOptions nrd =
					reports.getNumericReport(fileName, "channel_count2axle_wbase", fragopts, compOptions);

			if (nrd != null) {
				NumericChartTabData_Line.setChartData(nrd.data, 10000, chart_channel_count2axle_wbase);

				// Fix axis
				DetectorToVehicleConversionChartsController.setFixedXAxis(chart_channel_count2axle_wbase, nrd.opts, 5000.0);
				// Major ticks every 500 with 5 minor divisions are applied in both unit systems.
				xaxis_channel_count2axle_wbase.setTickUnit(500.0);
				xaxis_channel_count2axle_wbase.setMinorTickCount(5);


				didConvert = true;
			}
		}
		catch (Exception e) {
			handleError(e);
		}
		if (! didConvert) {
			chart_channel_count2axle_wbase.getData().clear();
		}
	}


	private void reloadChannelCountVClass(
			DetectionToVehicleAlgorithmConversionOptions opts,
			RawTrafficDataFilename fileName,
			GCFReaderApplicationReports reports
		) {

		boolean didConvert = false;
		try{
			// Unlike the other charts, this report comes from GetNumericReportDataHelper with the
			// conversion options and no fragment options looked up, and the returned data is
			// plotted directly as a bar chart.
			NumericReportData nrd = GetNumericReportDataHelper.get("channel_count_vclass", fileName, null, opts, reports );
			if (nrd != null) {
				NumericChartTabData_Bar.setChartData(nrd, 10000, chart_channel_count_vclass);
				didConvert = true;
			}
		}
		catch (Exception e) {
			handleError(e);
		}

		if (! didConvert) {
			chart_channel_count_vclass.getData().clear();
		}
	}

	private void reloadChannelCount6AxleWBase(
			DetectionToVehicleAlgorithmConversionOptions opts,
			RawTrafficDataFilename fileName,
			GCFReaderApplicationReports reports
		) {

		boolean didConvert = false;
		try{

			java.util.Properties fragopts = reports.getFragmentComputationOptions("channel_count6axle_wbase");
			GCFReaderApplicationReports.NumericReportDataPlusOptions nrd =
					reports.getNumericReport(fileName, "channel_count6axle_wbase", fragopts);

			if (nrd != null) {
				NumericChartTabData_Line.setChartData(nrd.data, 10000, chart_channel_count6axle_wbase);

				// Fix axis
				DetectorToVehicleConversionChartsController.setFixedXAxis(chart_channel_count6axle_wbase, nrd.opts, 24000.0);
				// Ticks every 1000 with 10 minor divisions, coarser than the two-axle chart to
				// match its larger fixed axis argument of 24000.
				xaxis_channel_count6axle_wbase.setTickUnit(1000.0);
				xaxis_channel_count6axle_wbase.setMinorTickCount(10);

				didConvert = true;
			}
		}
		catch (Exception e){
			handleError(e);
		}

		if (! didConvert) {
			chart_channel_count6axle_wbase.getData().clear();
		}
	}





	protected void reloadCharts(
		DetectionToVehicleAlgorithmConversionOptions opts,
		RawTrafficDataFilename currentOutFilename, 
		GCFReaderApplicationReports reports,
		boolean metricOrUSC
	) {

		// Without an output filename nothing is reloaded, so every chart keeps whatever it showed
		// before.
		if (currentOutFilename == null) return;

		reloadChannelCountSpeed(currentOutFilename, reports, metricOrUSC);

		reloadChannelCount2AxleWBase(currentOutFilename, reports, metricOrUSC);
		// Options are passed as null here; this method reads only the filename and the reports.
		reloadChannelCount6AxleWBase(null, currentOutFilename, reports);

		// NOTE: CALL EVEN IF FILE DOES NOT EXIST TO DISPLAY EMPTY CHARTS
		{
			reloadChannelCountVClass(opts, currentOutFilename, reports);
			reloadChannelAvgSpeedTime(currentOutFilename, reports);
			reloadCountCarsRigidsCombos(opts, currentOutFilename, reports);
		}
	}


}
