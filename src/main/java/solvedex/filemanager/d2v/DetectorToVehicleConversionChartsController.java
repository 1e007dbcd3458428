/*
 * Fills six JavaFX line charts from one raw detector file. reloadCharts is the entry point: it
 * supplies default options if none are given, decodes the file once through a trimming callback
 * into a RawTrafficData, then passes that same data to three reload steps. Lockout timing and
 * channel count over time are each wrapped so that a failure clears only their own chart. A
 * failure in loading or in the four detector reports goes to onError. Each step renames series 0
 * and 1 afterward, so every report must yield at least two series.
 */
package solvedex.filemanager.d2v;

import com.wellalin.trafficsensors2.DetectionToVehicleAlgorithmConversionOptions;
import com.wellalin.trafficsensors2.DetectionToVehicleAlgorithmConversionOptions.TrimInfoWithTimeFrames;

import solvedex.filemanager.HackedDateAxis;
import solvedex.filemanager.HackedDateAxis_Increment;
import solvedex.filemanager.filedisplaytabs.NumericChartTabData_Date;
import solvedex.filemanager.filedisplaytabs.NumericChartTabData_Line;
import solvedex.filemanager.scripts.convertdetectorfile;
import solvedex.formats.io.RawTrafficDataFileDecoderCallback;
import solvedex.formats.io.RawTrafficDataFileTXTAsyncDecoder;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.numeric.AbstractDetectorReport;
import solvedex.gcfreader.reports.AxisCommonScale;
import solvedex.gcfreader.reports.GCFReaderApplicationReports;
import solvedex.traffic.formats.MonitoringEventRec;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.TimedObject;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.function.Consumer;
import java.util.function.ToIntFunction;

import javafx.fxml.FXML;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;

public class DetectorToVehicleConversionChartsController {
	@FXML
	LineChart<Date, Double> chart_channel_count_time;
	@FXML
	HackedDateAxis xaxis_channel_count_time;
	@FXML
	NumberAxis yaxis_channel_count_time;

	@FXML
	LineChart<Integer, Double> chart_detector_count2axle_speed;
	@FXML
	NumberAxis xaxis_detector_count2axle_speed;
	@FXML
	NumberAxis yaxis_detector_count2axle_speed;

	@FXML
	LineChart<Integer, Double> chart_detector_count2axle_wbase;
	@FXML
	NumberAxis xaxis_detector_count2axle_wbase;
	@FXML
	NumberAxis yaxis_detector_count2axle_wbase;

	@FXML
	LineChart<Integer, Double> chart_detectorlockout_timing;
	@FXML
	NumberAxis xaxis_detectorlockout_timing;
	@FXML
	NumberAxis yaxis_detectorlockout_timing;

	@FXML
	LineChart<Integer, Double> chart_detector_countnaxle_axlespace;
	@FXML
	NumberAxis xaxis_detector_countnaxle_axlespace;
	@FXML
	NumberAxis yaxis_detector_countnaxle_axlespace;

	@FXML
	LineChart<Integer, Double> chart_detector_count2axle_date;
	@FXML
	NumberAxis xaxis_detector_count2axle_date;
	@FXML
	NumberAxis yaxis_detector_count2axle_date;

	/**
	 * Receives any exception that escapes reloadCharts; while it is null, handleError drops such
	 * errors without a trace.
	 */
	Consumer<Throwable> onError;

	@FXML
	private void initialize() {
	}

	private void handleError(Throwable th) {
		if (onError != null) {
			onError.accept(th);
		}
	}

	/**
	 * Loads the raw data file and keeps only the records that pass the trim filter.
	 */
	private RawTrafficData loadAndTrim(
		GCFReaderApplicationReports reports,
		RawTrafficDataFilename fileName,
		TrimInfoWithTimeFrames trimInfo) throws Exception {

		// The decoder pushes the header and then each record into this callback, which builds the
		// trimmed data as it goes.
		var callback = new RawTrafficDataWithTrimmingInfo(trimInfo);

		File rawFile = reports.getGCF(fileName.toString());
		var decoder = new RawTrafficDataFileTXTAsyncDecoder(callback);
		decoder.load(rawFile);

		// If the decoder never delivered a header, rtd was never created and null is returned.
		return callback.rtd;
	}

	/**
	 * Decoder callback that builds a RawTrafficData from the header and keeps only the records the
	 * trim filter accepts. A positive filter value keeps a record; for observations, a value of -1
	 * can also end decoding early.
	 */
	static class RawTrafficDataWithTrimmingInfo implements RawTrafficDataFileDecoderCallback {
		int vehiclesFilteredOut = 0;
		int vehiclesPassedOn = 0;

		final TrimInfoWithTimeFrames trimInfo;
		RawTrafficData rtd;
		ToIntFunction<TimedObject> filter;

		private RawTrafficDataWithTrimmingInfo(TrimInfoWithTimeFrames t) {
			// A null trim info is replaced by a default one, so filterHours and createFilter can
			// be used below without null checks.
			this.trimInfo = t != null ? t : new TrimInfoWithTimeFrames();
		}

		@Override
		public boolean onHeader(RawTrafficDataHeader header) {
			rtd = new RawTrafficData(header);
			// The filter is created against the fresh data object and may be null, in which case
			// every record is kept. The record methods all dereference rtd, so the header must
			// arrive before any record.
			filter = trimInfo.createFilter(rtd);
			return true;
		}

		@Override
		public RawTrafficDataHeader getHeader() {
			return rtd != null ? rtd.header : null;
		}

		@Override
		public boolean addTally(VehicleTallyRec tly) {
			if (filter == null) {
				rtd.addTally(tly);
				return true;
			}
			// Only a positive filter value keeps the tally; zero or negative drops it, and
			// decoding always continues.
			if (((ToIntFunction) filter).applyAsInt(tly) > 0) {
				rtd.addTally(tly);
			}
			return true;
		}

		@Override
		public boolean addObservation(VehicleRec p) {
			// skip observations outside the selected hours
			if (trimInfo.filterHours.isSet()) {
				// The hour filter runs before the trim filter, and observations rejected here are
				// not counted in either counter.
				boolean isOk = trimInfo.filterHours.test(p.getTime());
				if (!isOk) {
					return true;
				}
			}
			if (filter == null) {
				rtd.addObservation(p);
				return true;
			}
			int filterValue = filter.applyAsInt(p);
			if (filterValue > 0) {
				rtd.addObservation(p);
				vehiclesPassedOn++;
			} else {
				vehiclesFilteredOut++;
				// vehiclesFilteredOut was just incremented, so stopping depends only on at least
				// one earlier observation having passed. A -1 before any kept vehicle only drops
				// that record, so leading out-of-range data is skipped instead of ending the load.
				if (vehiclesPassedOn > 0 && vehiclesFilteredOut > 0) {
					if (filterValue == -1) {
						// stop decoding the rest of the file
						return false;
					}
				}
			}
			// Returning true tells the decoder to keep reading.
			return true;
		}

		@Override
		public boolean addMonitoringEvent(MonitoringEventRec evt) {
			if (filter == null) {
				rtd.addMonitoringEvent(evt);
				return true;
			}
			if (((ToIntFunction) filter).applyAsInt(evt) > 0) {
				rtd.addMonitoringEvent(evt);
			}
			return true;
		}

		@Override
		public void close() throws IOException {
		}
	}

	private void reloadChannelCountTime(
		DetectionToVehicleAlgorithmConversionOptions opts,
		RawTrafficData detectorData,
		RawTrafficDataFilename fileName,
		GCFReaderApplicationReports reports) throws Exception {

		NumericReportData data_channel_count_time
			= GetNumericReportDataHelper.get("channel_count_time", fileName, detectorData, opts, reports);

		// The axis spans whole days: the first and last X values are read as millisecond times and
		// trimmed to the start of their day, then one day is added to the end. For example, data
		// running from day 3 at 08:00 to day 5 at 17:00 gives an axis from day 3 at 00:00 to day 6
		// at 00:00. Empty X data throws here, and reloadCharts then clears this chart.
		GregorianCalendar gc1 = RawFmtUtils.trimDay(data_channel_count_time.X.getFirst().getValue().longValue());
		GregorianCalendar gc2 = RawFmtUtils.trimDay(data_channel_count_time.X.getLast().getValue().longValue());
		gc2.add(Calendar.DATE, 1);// add a day

		xaxis_channel_count_time.init(
			HackedDateAxis_Increment.hourly,
			HackedDateAxis.Interval.HOUR_6,
			gc1.getTime(),
			gc2.getTime());
		// The series order from the report decides the direction labels set below: index 0 is A to
		// B and index 1 is B to A.
		NumericChartTabData_Date.setChartData(data_channel_count_time, 10000, chart_channel_count_time);
		((LineChart.Series) chart_channel_count_time.getData().get(0)).setName("A to B");
		((LineChart.Series) chart_channel_count_time.getData().get(1)).setName("B to A");
	}

	private void reloadDetectorLockoutTiming(
		DetectionToVehicleAlgorithmConversionOptions opts,
		RawTrafficData detectorData,
		RawTrafficDataFilename fileName,
		GCFReaderApplicationReports reports) throws Exception {

		NumericReportData data_detectorlockout_timing
			= GetNumericReportDataHelper.get("detectorlockout_timing", fileName, detectorData, opts, reports);

		NumericChartTabData_Line.setChartData(data_detectorlockout_timing, 10000, chart_detectorlockout_timing);
		((LineChart.Series) chart_detectorlockout_timing.getData().get(0)).setName("AA");
		((LineChart.Series) chart_detectorlockout_timing.getData().get(1)).setName("BB");
	}

	private void reloadDetectorReports(
		DetectionToVehicleAlgorithmConversionOptions opts,
		RawTrafficData detectorData,
		RawTrafficDataFilename fileName,
		GCFReaderApplicationReports reports,
		Consumer<String> debug) throws Exception {

		// All four reports are registered by name before load(), and their results are fetched
		// afterward with the same names.
		AbstractDetectorReport.ListOfDetectionClusterReceivers receivers
			= new AbstractDetectorReport.ListOfDetectionClusterReceivers(fileName, detectorData, opts);
		receivers.addReport("detector_count2axle_speed");
		receivers.addReport("detector_count2axle_wbase");
		receivers.addReport("detector_count2axle_date");
		receivers.addReport("detector_countnaxle_axlespace");
		receivers.load();

		debug.accept("2");

		NumericChartTabData_Line
			.setChartData(receivers.get("detector_count2axle_speed"), 10000, chart_detector_count2axle_speed);
		((LineChart.Series) chart_detector_count2axle_speed.getData().get(0)).setName("A to B");
		((LineChart.Series) chart_detector_count2axle_speed.getData().get(1)).setName("B to A");
		// Fixing the range at 0 to 120 stops the axis from rescaling with the data; a tick unit of
		// 5 gives 24 major ticks, each split by the minor ticks.
		setFixedXAxis(chart_detector_count2axle_speed, new FragmentComputationOptions("detector_count2axle_speed"), 120.0);
		xaxis_detector_count2axle_speed.setTickUnit(5.0);
		xaxis_detector_count2axle_speed.setMinorTickCount(5);

		NumericChartTabData_Line
			.setChartData(receivers.get("detector_count2axle_wbase"), 10000, chart_detector_count2axle_wbase);
		((LineChart.Series) chart_detector_count2axle_wbase.getData().get(0)).setName("A to B");
		((LineChart.Series) chart_detector_count2axle_wbase.getData().get(1)).setName("B to A");
		// A range of 0 to 5000 with a tick unit of 500 gives 10 major ticks.
		setFixedXAxis(chart_detector_count2axle_wbase, new FragmentComputationOptions("detector_count2axle_wbase"), 5000.0);
		xaxis_detector_count2axle_wbase.setTickUnit(500.0);
		xaxis_detector_count2axle_wbase.setMinorTickCount(5);

		NumericChartTabData_Line
			.setChartData(receivers.get("detector_count2axle_date"), 1000, chart_detector_count2axle_date);
		((LineChart.Series) chart_detector_count2axle_date.getData().get(0)).setName("A to B");
		((LineChart.Series) chart_detector_count2axle_date.getData().get(1)).setName("B to A");
		// A range of 0 to 40 with a tick unit of 1 puts a major tick at every whole value.
		setFixedXAxis(chart_detector_count2axle_date, new FragmentComputationOptions("detector_count2axle_date"), 40.0);
		xaxis_detector_count2axle_date.setTickUnit(1.0);

		NumericChartTabData_Line
			.setChartData(receivers.get("detector_countnaxle_axlespace"), 1000, chart_detector_countnaxle_axlespace);
		((LineChart.Series) chart_detector_countnaxle_axlespace.getData().get(0)).setName("A to B");
		((LineChart.Series) chart_detector_countnaxle_axlespace.getData().get(1)).setName("B to A");
		setFixedXAxis(chart_detector_countnaxle_axlespace,
			new FragmentComputationOptions("detector_countnaxle_axlespace"), 100.0);
		xaxis_detector_countnaxle_axlespace.setTickUnit(1.0);
	}

	protected void reloadCharts(
		DetectionToVehicleAlgorithmConversionOptions opts,
		RawTrafficDataFilename detectorFileName,
		GCFReaderApplicationReports reports,
		boolean metricOrUSC) {

		// create default options if none were set
		if (opts == null) {
			// The default options replace the parameter, so the trim information read below is
			// taken from them.
			opts = convertdetectorfile.createOptions();
		}

		// The numbered markers trace progress through the steps, but DebugPrintTimes ignores them.
		var debug = new DebugPrintTimes();
		try {
			debug.accept("0");

			RawTrafficData detectorData = loadAndTrim(reports, detectorFileName, opts.trimInformation);

			debug.accept("1");
			try {
				// A failure here clears only this chart; the remaining steps still run.
				reloadDetectorLockoutTiming(opts, detectorData, detectorFileName, reports);
			} catch (Exception e) {
				chart_detectorlockout_timing.getData().clear();
			}
			// Not wrapped: a failure here skips the channel count step, leaves that chart as it
			// was and reaches onError.
			reloadDetectorReports(opts, detectorData, detectorFileName, reports, debug);
			debug.accept("6");

			try {
				reloadChannelCountTime(opts, detectorData, detectorFileName, reports);
			} catch (Exception e) {
				chart_channel_count_time.getData().clear();
			}
			debug.accept("7");
		} catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Records its creation time, but accept ignores every message, so the markers have no effect.
	 */
	static class DebugPrintTimes implements Consumer<String> {
		final long start = System.currentTimeMillis();

		@Override
		public void accept(String msg) {
			// timing output is disabled
		}
	}

	/**
	 * Builds a common scale from the report's options, overrides its x range to 0..max and applies
	 * it to the chart. The chart's x axis must be a NumberAxis, or the cast fails.
	 */
	protected static void setFixedXAxis(LineChart chart, FragmentComputationOptions opts, double max) {
		AxisCommonScale commonScale = new AxisCommonScale(opts);
		commonScale.xaxis.set(0.0, max);
		NumericChartTabData_Line.setFixedRange((NumberAxis) chart.getXAxis(), commonScale.xaxis);
	}
}
