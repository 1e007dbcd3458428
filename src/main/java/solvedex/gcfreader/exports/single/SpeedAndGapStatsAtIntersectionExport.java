/*
 * Builds a text report of speeds and headway gaps for each channel of a traffic file. For every
 * channel, doExport wires a new SpeedAndGapStatsAtIntersection to a new ReceiveTailgater through
 * onVehicle. It feeds them the channel's vehicles through a channel filter, joined with the
 * inherited vehicleFilter when one is set. The resulting SpeedVsTime figures become either one
 * delimited line or a block of tab-separated name/value lines. In block mode the per-vehicle rows
 * collected by ReceiveTailgater can follow, with null entries added as separators. Every line for
 * every channel goes into one file named by station ID.
 */
package solvedex.gcfreader.exports.single;

import com.vaultagemedia.apputils.CopyUtils;
import com.vaultagemedia.apputils.Nullifier;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.exports.VehicleFilterFactory;
import solvedex.gcfreader.exports.WKExportOriginEnum;
import solvedex.gcfreader.reports.microstats.MicroStatContext;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.SpecialClassificationCounter;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleRecText;
import solvedex.traffic.formats.WKTypeClass;
import solvedex.traffic.formats.operators.DelimitedLineBuilder;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class SpeedAndGapStatsAtIntersectionExport extends GCFM_SingleFileExport {

	@Override
	public String getId() {
		return "speed_gap_txt";
	}

	@Override
	public String getDescription() {
		return "Speed and Gap Analysis";
	}

	@Override
	public String getOrigin() {
		return WKExportOriginEnum.SafeMobility.getTitle();
	}

	@Override
	public String getExt() {
		return WKFileExportFormatEnum.txt.name();
	}

	@Override
	public FileExportMainDataEnum getMainData() {
		return FileExportMainDataEnum.trafficreport;
	}

	@Override
	public SingleFileExport.CannotExportData canExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader) {
		SpecialClassificationCounter truck = null;
		try {
			// Any exception while looking up the truck classifier is treated the same as having no
			// truck classifier.
			truck = data.data.header.T.TC.WKID.getWKTypeClassifier(WKTypeClass.truck);
		} catch (Exception ex) {
		}
		if (truck == null) {
			return headerDoesNotContainRequiredData(WKTypeClass.truck.name());
		}
		if (!data.header().VV.contains(VehicleFieldsEnum.speed)) {
			return headerDoesNotContainRequiredData(VehicleFieldsEnum.speed.name());
		}
		// A null result means the data has both a truck classifier and a speed field, so it can be
		// exported.
		return null;
	}

	public static class SpeedAndGapStatsAtIntersectionExportOptions {
		public char DELIM = '\t';
		/**
		 * Gaps strictly below this count as queued. At 1500 a gap of 900 ms is below the gap and
		 * one of exactly 1500 is above it.
		 */
		public long GAP_MSECS = 1500;
		/**
		 * Gaps at or below this are not counted, so a gap of 150 ms gives nogap and is written as
		 * an error row in the raw data.
		 */
		public long GAP_IGNORE_MSECS = 200;
		/**
		 * The speed threshold used for the percentage of vehicles below a speed, in km/h.
		 */
		public int kph = 50;
		
		/**
		 * When true, each channel gives one delimited line and the raw per-vehicle rows are not
		 * added.
		 */
		public boolean singleLine = false;
		
		/**
		 * verbose, add the per-vehicle lines of every channel
		 */
		public boolean addRawData = true;
		
	}

	public final SpeedAndGapStatsAtIntersectionExportOptions options = new SpeedAndGapStatsAtIntersectionExportOptions();

	protected File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir) throws Exception {

		MicroStatContext context = new MicroStatContext(data.header());
		String stationDescription = data.header().S.SL.getStationLabel(StationLabelElementField.description);

		List<String> allLines = new ArrayList<String>();
		for (ChannelData cd : data.header().getAllChannels()) {
			// Both objects are made fresh for each channel. Gaps are therefore never measured
			// across channels, and each channel's first vehicle is compared with the placeholder
			// vehicle the statistics object starts from.
			ReceiveTailgater rtg = new ReceiveTailgater(options.DELIM);
			SpeedAndGapStatsAtIntersection e = new SpeedAndGapStatsAtIntersection(context, options.GAP_MSECS, options.GAP_IGNORE_MSECS);
			e.onVehicle = rtg;
			// just filter as much as poss for one channel
			Predicate<VehicleRec> filterChannel = VehicleFilterFactory.create("channel", Integer.toString(cd.getChannelID()),
					data.header());
			// Combining with and keeps only vehicles that are in this channel and also pass the
			// user's filter.
			Predicate<VehicleRec> filter = null;
			if (super.vehicleFilter != null) {
				filter = filterChannel.and(super.vehicleFilter);
			} else {
				filter = filterChannel;
			}

			// run the channel's vehicles through the statistics
			data.data.observations(filter, e);

			// Single-line mode takes the station ID from the file name. Block mode uses
			// data.getStationID().
			if (options.singleLine) {
				String line = toString(data.fileName, cd, stationDescription, e.speedVsTimeResult);
				allLines.add(line);
			} else {
				// transform here
				List<String> lines = toStrings(data.getStationID(), cd, stationDescription, e.speedVsTimeResult);
				allLines.addAll(lines);

				// gap
				allLines.add(null);
				
				// The raw rows hold only vehicles under the queue gap or at or below the ignore
				// threshold. Vehicles with no speed or an above-gap headway are left out.
				if (options.addRawData) {
					allLines.add(rtg.toHeader());
					allLines.addAll(rtg.allLines);

					// gap
					allLines.add(null);
				}
				
			}

		}
		// The output file is named by station ID, not by source file name.
		File result = newFile(toDir, this, data.getStationID(), null);
		CopyUtils.storeStrings(allLines, result);

		return result;
	}

	/**
	 * Header for the single line format
	 * @return
	 */
	public String getSingleLineHeader() {
		// Columns are in the same order as the values written by toString, so this header lines up
		// with those lines.
		DelimitedLineBuilder.ConsumerWithLength result = DelimitedLineBuilder.createFromLength(Character.toString(options.DELIM));
		result.accept("StationID");
		result.accept("Description");
		result.accept("ChannelID");
		result.accept("Dir");
		result.accept("Total");
		result.accept("HV");
		result.accept("MeanSpeedKph");
		result.accept("85PercentileSpeedKph");
		result.accept("StdDevSpeed");
		result.accept("PctVehiclesBelow" + options.kph);
		result.accept("PctVehiclesBelowGap" + options.GAP_MSECS);
		result.accept("MeanSpeedVehiclesBelowGap" + options.GAP_MSECS);
		result.accept("StdDevSpeedVehiclesBelowGap" + options.GAP_MSECS);
		result.accept("PctHVForVehiclesBelowGap" + options.GAP_MSECS);
		return result.toString();
	}
	
	/**
	 * One channel's statistics as a single line
	 * @return
	 */
	public String toString(RawTrafficDataFilename fileName, ChannelData cd, String stationDescription,
			SpeedAndGapStatsAtIntersection.SpeedVsTime speedVsTimeResult) {
		DecimalFormat df3 = new DecimalFormat("0.000");
		DelimitedLineBuilder.ConsumerWithLength result = DelimitedLineBuilder.createFromLength(Character.toString(options.DELIM));
		result.accept(fileName.getStationID());
		// A null description becomes empty, and delimiter characters are replaced with spaces so
		// the text cannot split into extra columns.
		result.accept(Nullifier.notNull(stationDescription).toString().replace(options.DELIM, ' ').trim());
		result.accept(Integer.toString(cd.getChannelID()));
		// The direction label comes from the channel's to1 end.
		result.accept(cd.to1.getDir().shortLabel);
		result.accept(Integer.toString(speedVsTimeResult.getTotal()));
		result.accept(Integer.toString(speedVsTimeResult.getHV()));
		result.accept(df3.format(speedVsTimeResult.getMeanSpeedKph()));
		result.accept(df3.format(speedVsTimeResult.get85PercentileSpeedKph()));
		result.accept(df3.format(speedVsTimeResult.getStdDevSpeed()));
		// Fractions are scaled to percentages with three decimals, so 0.125 is written as 12.500.
		result.accept(df3.format(100.0 * speedVsTimeResult.getFractionVehiclesBelowSpeed(options.kph)));
		result.accept(df3.format(100.0 * speedVsTimeResult.getFractionVehiclesBelowGap()));
		result.accept(df3.format(speedVsTimeResult.getMeanSpeedVehiclesBelowGap()));
		result.accept(df3.format(speedVsTimeResult.getStdDevSpeedVehiclesBelowGap()));
		result.accept(df3.format(100.0 * speedVsTimeResult.getFractionHVForVehiclesBelowGap()));
		return result.toString();
	}


	
	/**
	 * Uses the same statistics as toString, but writes one labelled line per value. append always
	 * separates name and value with a tab, whatever DELIM is.
	 */
	private List<String> toStrings(String stationID, ChannelData cd, String stationDescription,
			SpeedAndGapStatsAtIntersection.SpeedVsTime speedVsTimeResult) {
		List<String> result = new ArrayList<String>();

		append(result, "StationID", stationID);
		append(result, "Description", stationDescription);
		append(result, "ChannelID", cd.toString());

		append(result, "Observations", speedVsTimeResult.getTotal());
		append(result, "HV", speedVsTimeResult.getHV());

		append(result, "Mean Speed", speedVsTimeResult.getMeanSpeedKph());
		append(result, "85th Percentile Speed", speedVsTimeResult.get85PercentileSpeedKph());
		append(result, "Standard Deviation Speed", speedVsTimeResult.getStdDevSpeed());

		append(result, "% Vehicles < " + options.kph + " km/h",	100.0 * speedVsTimeResult.getFractionVehiclesBelowSpeed(options.kph));
		append(result, "% Vehicles with GAP < " + options.GAP_MSECS	+ " msec", 100.0 * speedVsTimeResult.getFractionVehiclesBelowGap());
		append(result, "Mean Speed of Vehicles with GAP < " + options.GAP_MSECS + " msec", speedVsTimeResult.getMeanSpeedVehiclesBelowGap());
		append(result, "Std Dev of Speed of Vehicles with GAP < " + options.GAP_MSECS + " msec",
				speedVsTimeResult.getStdDevSpeedVehiclesBelowGap());
		append(result, "%HV Among Vehicles with GAP < " + options.GAP_MSECS + " msec", 100.0 * speedVsTimeResult.getFractionHVForVehiclesBelowGap());

		return result;

	}

	/**
	 * Double values are formatted to three decimals. Anything else, including the boxed int
	 * counts, uses toString, and null becomes an empty value.
	 */
	private void append(List<String> result, String name, Object value) {

		String line = null;
		if (value == null) {
			value = "";
		}
		if (value instanceof Double) {
			DecimalFormat df3 = new DecimalFormat("0.000");
			line = df3.format((Double) value);
		} else {
			line = value.toString();
		}

		result.add(name + "\t" + line);

	}

	/**
	 * Specific for tailgating
	 */
	static class ReceiveTailgater implements SpeedAndGapStatsAtIntersection.SpeedAndGapStatsAtIntersectionCallback {

		/**
		 * Counts the nogap rows this receiver has written.
		 */
		int countGapErrors = 0;

		final List<String> allLines = new ArrayList<>();
		private VehicleRecText vtg = new VehicleRecText();

		char delim;

		ReceiveTailgater(char delim) {
			this.delim = delim;
		}

		private void addLine(String value) {
			allLines.add(value);
		}

		/**
		 * After the leading and following vehicle columns there are three gap/speed pairs, for
		 * cars, heavy vehicles and errors. accept fills only the pair that matches the result.
		 */
		public String toHeader() {
			StringBuilder line = new StringBuilder("Time").append(delim);

			line.append("Leading-Display").append(delim);
			line.append("Leading-QC").append(delim);
			line.append("Leading-Speed").append(delim);

			line.append("Following-Display").append(delim);
			line.append("Following-QC").append(delim);
			line.append("Following-Car-GAP").append(delim);
			line.append("Following-Car-Speed").append(delim);

			line.append("Following-HV-GAP").append(delim);
			line.append("Following-HV-Speed").append(delim);

			line.append("Following-Error-GAP").append(delim);
			line.append("Following-Error-Speed");
			return line.toString();
		}

		/**
		 * Each row is stamped with the following vehicle's time. Rows are written only for
		 * okbelowgap, okbelowgaphv and nogap. Other results return before the row is stored.
		 */
		@Override
		public void accept(VehicleRec leading, VehicleRec following, boolean rearIsHV, long gap_msecs,
				SpeedAndGapStatsAtIntersection.SpeedAndGapStatsAtIntersectionIncResultEnum result) {

			// Leading
			StringBuilder line = new StringBuilder(RawFmtUtils.ISO8601_format(following.getTime())).append(delim);

			// quote so we can use easier delim
			line.append('"').append(vtg.formatVehicleAxleString(leading)).append('"').append(delim);
			// The QC value is written only when it is positive, otherwise the column is left
			// empty.
			if (leading.otherClassifications.qc > 0) {
				line.append(leading.otherClassifications.qc);
			}
			line.append(delim);

			line.append(leading.getSpeedKph()).append(delim);

			// quote so we can use easier delim
			line.append('"').append(vtg.formatVehicleAxleString(following)).append('"').append(delim);
			if (following.otherClassifications.qc > 0) {
				line.append(following.otherClassifications.qc);
			}

			if (result == SpeedAndGapStatsAtIntersection.SpeedAndGapStatsAtIntersectionIncResultEnum.okbelowgap) {
				// car

				line.append(delim);
			} else if (result == SpeedAndGapStatsAtIntersection.SpeedAndGapStatsAtIntersectionIncResultEnum.okbelowgaphv) {
				// heavy vehicle

				line.append(delim);
				// The first delimiter closes the Following-QC column. These two skip the car gap
				// and speed columns, so the values land under Following-HV-GAP and
				// Following-HV-Speed.
				line.append(delim);
				line.append(delim);

			} else if (result == SpeedAndGapStatsAtIntersection.SpeedAndGapStatsAtIntersectionIncResultEnum.nogap) {
				// error
				line.append(delim);
				// These four skip the car and heavy-vehicle pairs, so the gap and speed land in
				// the Following-Error columns.
				line.append(delim);
				line.append(delim);
				line.append(delim);
				line.append(delim);
				countGapErrors++;

			} else {
				// reject
				return;
			}

			// The gap and speed written here go into whichever pair the delimiters above moved to.
			line.append(gap_msecs).append(delim);

			line.append(following.getSpeedKph());

			addLine(line.toString());

		}

	}

}
