/*
 * Writes a CSV of vehicle speed statistics per calendar day, split into hourly or quarter-hour
 * periods and by travel direction. doExport reads the user parameters into
 * CSVSpeedByHourDetailsExportInputs. It then passes a FilterCSVSpeedByHourDetailsExport and a
 * CSVSpeedByHourDetailsExportResult to the data's observation walk. The result groups each record
 * into a per-day SpeedDaySummary, plus running total and workday summaries, each holding positive,
 * negative and combined speed distributions. recompute must run after the walk and before
 * formatting, because the chosen SpeedDaySummaryFormat reads the sorted allDays list and the
 * filter's reject count.
 */
package solvedex.gcfreader.exports.single;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.DelimitedFieldAppender;
import solvedex.domod.PadZeroOperator;
import solvedex.domod.WorkDay;
import solvedex.formats.reports.algorithms.FullSpeedDistribution;
import solvedex.formats.reports.algorithms.MinMaxDouble;
import solvedex.formats.units.EnumSpeedUnit;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.exports.CarTruckDetectorFactory;
import solvedex.gcfreader.exports.ExportOptions;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.gcfreader.exports.VehicleFilterFactory;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.SpeedLimit;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TimedObject;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.operators.SortByTime;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Export that turns raw vehicle records carrying speed into one of three CSV layouts of hourly or
 * quarter-hour speed statistics.
 */
public class CSVSpeedByHourDetailsExport extends GCFM_SingleFileExport {

	@Override
	public String getId() {
		return "csv_speedbyhourdetails";
	}

	@Override
	public String getDescription() {
		return "CSV/Excel Hourly Speed Details";
	}

	@Override
	public String getOrigin() {
		return null;
	}

	@Override
	public String getExt() {
		return WKFileExportFormatEnum.csv.name();
	}

	@Override
	public FileExportMainDataEnum getMainData() {
		return FileExportMainDataEnum.rawcount;
	}

	@Override
	public List<FileExportContextUserParam.FileExportParam> getParamsOptions() {
		CSVSpeedByHourDetailsExportInputs inputs = new CSVSpeedByHourDetailsExportInputs();
		ArrayList<FileExportContextUserParam.FileExportParam> result = new ArrayList<>();

		FileExportContextUserParam.FileExportParam f =  new FileExportContextUserParam.FileExportParam(
				"f", String.class, "Format", inputs.fmt);
		f.setRangeAsEnum(CSVSpeedByHourDetailsExportFmtEnum.values());
		result.add(f);

		result.add(new FileExportContextUserParam.FileExportParam(
				"minspeed", Double.class, "Minimum speed (kph)", inputs.speed.min));
		result.add(new FileExportContextUserParam.FileExportParam(
				"maxspeed", Double.class, "Maximum speed (kph)", inputs.speed.max));
		// The period is entered in minutes but stored as periods per hour, so the default shown
		// here is 60 / 1 = 60.
		result.add(new FileExportContextUserParam.FileExportParam(
				"period", Integer.class, "Period of reporting in minutes: 60 or 15", inputs.minutesPerPeriod()));

		return result;
	}

	@Override
	public SingleFileExport.CannotExportData canExport(RawTrafficDataPlusFilename file, RawTrafficDataHeader imputedHeader) {
		// A null result means the file can be exported; code 130 is returned when the header's
		// vehicle fields lack speed.
		if (!file.data.header.VV.contains(VehicleFieldsEnum.speed)) {
			return createCannotExportData(file, 130, file.data.header.VV);
		}
		return null;
	}

	/**
	 * Order matters: the speed limit must be set before the result is built, since it sizes every
	 * speed distribution, and recompute must run before toText reads allDays.
	 */
	protected File doExport(RawTrafficDataPlusFilename rtd, RawTrafficDataHeader imputedHeader, File toDir) throws Exception {
		CSVSpeedByHourDetailsExportInputs inputs = new CSVSpeedByHourDetailsExportInputs();
		inputs.initFromUserParams(getUserParam());

		// The station's nominal limit replaces the 60 kph default only when it is positive; see
		// setSpeedLimitKph.
		SpeedLimit SL = new SpeedLimit(rtd.header().S, EnumSpeedUnit.kph);
		inputs.setSpeedLimitKph(SL.getNominalLimitKph());
		CSVSpeedByHourDetailsExportResult allDays = new CSVSpeedByHourDetailsExportResult(inputs.periodsPerHour, inputs.errorClass, inputs.speedLimitKph, inputs.speed.min, inputs.speed.max, rtd.header());
		rtd.data.observations(allDays.filter, allDays);

		allDays.recompute();
		List<String> lines = inputs.fmt.create(inputs).toText(allDays);
		File result = newFile(toDir, this, rtd.getStationID(), null);
		CopyUtils.storeStrings(lines, result);

		return result;
	}


	/**
	 * Turns a finished result into CSV lines; each CSVSpeedByHourDetailsExportFmtEnum constant
	 * creates one implementation.
	 */
	public interface SpeedDaySummaryFormat {
		List<String> toText(CSVSpeedByHourDetailsExportResult result) throws Exception;
	}

	/**
	 * Defaults are used both to show initial parameter values and as fallbacks when the user
	 * leaves a parameter unset.
	 */
	public static class CSVSpeedByHourDetailsExportInputs extends ExportOptions {
		double speedLimitKph = 60d;
		/**
		 * Only min is used to reject records, in the filter; max sets the upper bound of each
		 * speed distribution.
		 */
		final MinMaxDouble speed = new MinMaxDouble(5d, 120d);
		/**
		 * Records matching this vehicle class are rejected by the filter.
		 */
		int errorClass = 13;
		int periodsPerHour = 1;
		CSVSpeedByHourDetailsExportFmtEnum fmt = CSVSpeedByHourDetailsExportFmtEnum.combined;

		public int minutesPerPeriod() {
			return 60 / periodsPerHour;
		}

		/**
		 * Zero or negative limits are ignored, so an unknown station limit leaves the previous
		 * value, 60 kph by default.
		 */
		public void setSpeedLimitKph(double value) {
			if (value > 0d) {
				this.speedLimitKph = value;
			}
		}

		/**
		 * 60 gives 1 period per hour and 15 gives 4; a value of 0 throws ArithmeticException from
		 * the integer division.
		 */
		public void setMinutesPerPeriod(int value) {
			this.periodsPerHour = 60 / value;
		}

		@Override
		protected void doInitFromUserParams(FileExportContextUserParam userParam) {
			if (getFormat() != null) {
				// Enum valueOf throws IllegalArgumentException when the name matches no constant.
				fmt = CSVSpeedByHourDetailsExportFmtEnum.valueOf(getFormat());
			}

			this.speed.min = userParam.getNamedValue("minspeed", speed.min);
			this.speed.max = userParam.getNamedValue("maxspeed", speed.max);

			// Passes the current period in minutes as the default, so an unset period leaves
			// periodsPerHour unchanged.
			setMinutesPerPeriod(userParam.getNamedValue("period", minutesPerPeriod()));
		}
	}


	/**
	 * Maps the user's format name to a writer; the inputs argument is accepted but no constant
	 * reads it.
	 */
	enum CSVSpeedByHourDetailsExportFmtEnum {
		combined {
			@Override
			public SpeedDaySummaryFormat create(final CSVSpeedByHourDetailsExportInputs inputs) {
				return new SpeedDaySummaryBiDirectionalFormat();
			}
		},
		comprehensive {
			@Override
			public SpeedDaySummaryFormat create(final CSVSpeedByHourDetailsExportInputs inputs) {
				return new SpeedDaySummaryForComprehensiveReport();
			}
		},
		periodic {
			@Override
			public SpeedDaySummaryFormat create(CSVSpeedByHourDetailsExportInputs inputs) {
				return new SpeedDaySummaryBiDirectionalPeriodicFormat();
			}
		};

		public abstract SpeedDaySummaryFormat create(final CSVSpeedByHourDetailsExportInputs inputs);
	}

	//One row per date: first count/min/max/avg/85th percentile for the whole day, then the same columns for each period.
	public static class SpeedDaySummaryBiDirectionalFormat implements SpeedDaySummaryFormat {
		final char DELIM = ',';
		final char UNDERSCORE = '_';
		final DecimalFormat df2 = new DecimalFormat("0.0");
		public SpeedDaySummaryBiDirectionalFormat() {
		}

		@Override
		public List<String> toText(CSVSpeedByHourDetailsExportResult result) throws Exception {
			DelimitedFieldAppender header = new DelimitedFieldAppender(DELIM); //header row: totals, then one group per period.
			header.append("Date");
			appendPeriodHeader("Total_", header);
			for (int h=0;h<result.periodsPerDay();h++) {
				String prefix = PadZeroOperator.twodigits.apply(h)+ "_";

				appendPeriodHeader(prefix, header);
			}
			List<String> lines = new ArrayList<>();
			lines.add(header.toString());
			for (SpeedDaySummary day : result.allDays) {
				String line = toString(day);
				lines.add(line);
			}

			lines.add("-------------"); //separator row, so it is not mistaken for a valid date.
			lines.add(","+Integer.toString(result.filter.rejectedVehicles)); //number of rejected vehicles to the 2nd column.
			return lines;
		}

		private void appendPeriodHeader(String prefix, DelimitedFieldAppender header) throws Exception {
			header.append(prefix+"count");
			header.append(prefix+"min");
			header.append(prefix+"max");
			header.append(prefix+"avg");
			header.append(prefix+"85pct");
		}

		/**
		 * Row layout: date, the whole-day combined group, then one combined group per period in
		 * index order.
		 */
		private String toString(SpeedDaySummary day) throws Exception {
			DelimitedFieldAppender result = new DelimitedFieldAppender(DELIM);
			result.append(RawFmtUtils.ISO8601_DATEONLY_format(day.getTime()));
			append(result, day.summary.combined);
			for (int p=0;p<day.periodsPerDay();p++) {
				append(result,day.periods[p].combined);
			}
			return result.toString();
		}

		/**
		 * Min and max are cast to int, truncating, so 57.9 becomes 57; mean and 85th percentile
		 * keep one decimal, so 57.26 becomes 57.3.
		 */
		private void append(DelimitedFieldAppender result, SpeedHourByDirectionSummary period) throws Exception {
			result.append(period.numberOfObservations());
			result.append((int) period.min());
			result.append((int) period.max());
			result.append(df2.format(period.getMean()));
			result.append(df2.format(period.get85thPercentile()));
		}
	}

	/**
	 * Writes one block per day, then a Total block and a Weekday block, each with positive,
	 * negative and combined columns per period.
	 */
	public static class SpeedDaySummaryForComprehensiveReport implements SpeedDaySummaryFormat {
		final String DELIM = ",";//comma seperated for Excel users.
		final DecimalFormat df2 = new DecimalFormat("0.0");
		public SpeedDaySummaryForComprehensiveReport() {
		}

		@Override
		public List<String> toText(CSVSpeedByHourDetailsExportResult r) {
			List<String> result = new ArrayList<>();
			for (int day=0;day<r.allDays.size();day++) {
				List<String> lines = toText(RawFmtUtils.ISO8601_DATEONLY_format(r.allDays.get(day).date),r.allDays.get(day));
				result.addAll(lines);
				// The check follows the add, so days 0 to 17 are written, at most 18 days, before
				// the totals.
				if (day>16) {
					break;
				}
			}
			result.addAll(toText("Total",r.total));
			result.addAll(toText("Weekday", r.weekday));
			return result;
		}

		/**
		 * Block layout: title row, column header row, one row per period, then the whole-day
		 * summary row.
		 */
		private List<String> toText(String title, SpeedDaySummary day) {
			List<String> result = new ArrayList<>();
			result.add(title + ",Positive,,,,,Negative,,,,,Combined");
			String parts = ",Total,85th %ile,Avg Speed,Min Speed,Max Speed";
			result.add("Hour"+parts+parts+parts);
			for (int h=0;h<day.periodsPerDay();h++) {
				result.add(toLine(day.periods[h]));
			}
			result.add(toLine(day.summary));
			return result;
		}

		private String toLine(SpeedHourSummary hour) {
			DelimitedFieldAppender result = new DelimitedFieldAppender(DELIM.charAt(0));
			// The day summary is built with hour -1, which is how its row is labelled Summary.
			result.append(hour.getHour() >= 0 ? Integer.toString(hour.getHour()) : "Summary");
			appendLine(result, hour.positive);
			appendLine(result, hour.negative);
			appendLine(result, hour.combined);
			return result.toString();
		}

		/**
		 * Unlike the combined format, this counts with getCountAll, the distribution total, rather
		 * than numberOfObservations.
		 */
		private void appendLine(DelimitedFieldAppender result, SpeedHourByDirectionSummary period) {
			//Total,85th %ile,Avg Speed,Min Speed,Max Speed
			result.append(period.getCountAll());
			result.append(df2.format(period.get85thPercentile()));
			result.append(df2.format(period.getMean()));
			result.append((int) period.min());
			result.append((int) period.max());
		}
	}

	/**
	 * Writes one row per period of every day, with date and HH:mm, followed by combined,
	 * primary-direction and opposite-direction groups.
	 */
	static class SpeedDaySummaryBiDirectionalPeriodicFormat implements SpeedDaySummaryFormat {
		final char DELIM = ',';
		final char UNDERSCORE = '_';
		final DecimalFormat df2 = new DecimalFormat("0.0");
		@Override
		public List<String> toText(CSVSpeedByHourDetailsExportResult result) throws Exception {
			List<String> lines = new ArrayList<>();
			DelimitedFieldAppender header = new DelimitedFieldAppender(DELIM); //header row: totals, then each direction.
			header.append("Date");
			header.append("Time");
			appendPeriodHeader("Total_", header);
			// Header labels come from the station's primary direction and its opposite, while each
			// row takes its values from the positive and negative summaries.
			appendPeriodHeader(result.primaryDir.getDescription()+"_", header);
			appendPeriodHeader(result.negativeDir.getDescription()+"_", header);
			lines.add(header.toString());
			for (SpeedDaySummary day : result.allDays) {
				for (int p = 0; p < day.periodsPerDay(); p++) {
					DelimitedFieldAppender line = new DelimitedFieldAppender(DELIM);
					append(line, day.periods[p]);
					lines.add(line.toString());
				}
			}
			return lines;
		}

		private void append(DelimitedFieldAppender line, SpeedHourSummary period) throws Exception {

			line.append(RawFmtUtils.ISO8601_DATEONLY_format(period.getDate()));
			line.append(RawFmtUtils.formatHHmm(period.getHour(), period.getMinute()));
			append(line, period.combined);
			append(line, period.positive);
			append(line, period.negative);
		}

		private void appendPeriodHeader(String prefix, DelimitedFieldAppender header) throws Exception {
			header.append(prefix+"vehicles");
			// The hv column is filled from getCountTrucks.
			header.append(prefix+"hv");
			header.append(prefix+"min");
			header.append(prefix+"max");
			header.append(prefix+"avg");
			header.append(prefix+"85pct");
		}

		private void append(DelimitedFieldAppender result, SpeedHourByDirectionSummary period) throws Exception {
			result.append(period.getCountAll());
			result.append(period.getCountTrucks());
			result.append((int) period.min());
			result.append((int) period.max());
			result.append(df2.format(period.getMean()));
			result.append(df2.format(period.get85thPercentile()));
		}
	}

	/**
	 * Consumer that records a rejected vehicle in its day, in the total and in the weekday summary
	 * at the record's period, creating the day if it is new.
	 */
	static class CSVSpeedByHourDetailsErrors implements Consumer<VehicleRec> {

		final CSVSpeedByHourDetailsExportResult result;
		CSVSpeedByHourDetailsErrors(CSVSpeedByHourDetailsExportResult r) {
			this.result = r;
		}

		@Override
		public void accept(VehicleRec r) {
			// trimDay reduces the timestamp to its day, so every record of one date maps to the
			// same key.
			long date = RawFmtUtils.trimDay(r.getTime()).getTimeInMillis();
			SpeedDaySummary daily = result.getOrCreate(date);
			boolean dirPositive =  result.isPositiveDir(r);
			daily.addReject(r.getTime(), dirPositive);
			result.total.addReject(r.getTime(), dirPositive);
			result.weekday.addReject(r.getTime(), dirPositive);
		}
	}

	/**
	 * Receives each record from the observation walk and adds its speed to that record's day, to
	 * the overall total and, on workdays only, to the weekday summary.
	 */
	static class CSVSpeedByHourDetailsExportResult implements Consumer<VehicleRec> {
		/**
		 * Keyed by the start-of-day millisecond value; filled during the walk.
		 */
		final Map<Long, SpeedDaySummary> summariesByDay = new HashMap<>();
		/**
		 * Empty until recompute copies and sorts the map's values.
		 */
		final List<SpeedDaySummary> allDays = new ArrayList<>();
		/**
		 * total and weekday are SpeedDaySummary objects whose periods pool every date at the same
		 * time of day.
		 */
		public final SpeedDaySummary total;
		public final SpeedDaySummary weekday;
		final FilterCSVSpeedByHourDetailsExport filter;
		final RawTrafficDataStation S;
		final double speedLimitKph;
		final double maxSpeedKph;
		final int periodsPerHour;
		final CSVSpeedByHourDetailsErrors acceptError;
		WorkDay workDay = WorkDay.WesternWorld;
		final ChannelDirEnum primaryDir;
		final ChannelDirEnum negativeDir;

		/**
		 * Its outcome is stored per record; records for which it returns false are counted as
		 * trucks.
		 */
		final Predicate<VehicleRec> isCarOrTruck;

		CSVSpeedByHourDetailsExportResult(int periodsPerHour, int errorClass, double speedLimitKph, double minSpeedKph, double maxSpeedKph, RawTrafficDataHeader header) throws Exception {
			this.acceptError = new CSVSpeedByHourDetailsErrors(this);
			this.filter = new FilterCSVSpeedByHourDetailsExport(errorClass, minSpeedKph, acceptError);
			this.periodsPerHour = periodsPerHour;
			this.speedLimitKph = speedLimitKph;
			this.maxSpeedKph = maxSpeedKph;
			this.total = newSpeedDaySummary(0l);
			this.weekday = newSpeedDaySummary(0l);
			this.S = header.S;
			this.isCarOrTruck = CarTruckDetectorFactory.TC.create(header, null);
			// The primary direction becomes the header label for positive columns and its opposite
			// for negative ones; an undefined primary leaves both undefined.
			this.primaryDir = this.S.getToDirections().getPrimary();
			if (primaryDir != ChannelDirEnum.undefined) {
				negativeDir = primaryDir.getOppositeDir();
			} else {
				negativeDir = ChannelDirEnum.undefined;
			}
		}

		/**
		 * The first record of a date creates its summary; later ones reuse it.
		 */
		private SpeedDaySummary getOrCreate(long date) {
			SpeedDaySummary result = summariesByDay.get(date);
			if (result == null) {
				result = newSpeedDaySummary(date);
				summariesByDay.put(date, result);
			}
			return result;
		}

		/**
		 * Positive means the channel's to1 direction is north or east; any exception while
		 * resolving it counts the record as positive.
		 */
		private boolean isPositiveDir(VehicleRec r) {
			ChannelData cd = this.S.getChannel(r.channelID);
			try {
				return cd.to1.getDir().isNorthOrEast();
			} catch (Exception e) {
				return true;//don't worry, some import errors, means we really don't know what the real direction is.
			}
		}

		@Override
		public void accept(VehicleRec r) {
			long date = RawFmtUtils.trimDay(r.getTime()).getTimeInMillis();
			// WorkDay.WesternWorld decides which dates also feed the weekday summary.
			boolean isWorkday = workDay.isWorkday(date);
			SpeedDaySummary daily = getOrCreate(date);
			boolean dirPositive =  isPositiveDir(r);
			boolean carOrTruck = isCarOrTruck.test(r);
			daily.accept(r.getTime(), dirPositive, carOrTruck,  r.getSpeedKph());
			total.accept(r.getTime(), dirPositive, carOrTruck,  r.getSpeedKph());
			if (isWorkday) {
				weekday.accept(r.getTime(), dirPositive, carOrTruck,  r.getSpeedKph());
			}
		}

		private int periodsPerDay() {
			return periodsPerHour*24;
		}

		/**
		 * Only 1 or 4 periods per hour, 60 or 15 minute periods, build a summary; any other count
		 * returns null.
		 */
		private SpeedDaySummary newSpeedDaySummary(long date) {
			if (this.periodsPerHour == 1) {
				return new SpeedDaySummary_24Hours(date, this.primaryDir, this.negativeDir, this.speedLimitKph, this.maxSpeedKph);
			} else if (this.periodsPerHour == 4) {
			  return new SpeedDaySummary_96QuarterHours(date, this.primaryDir, this.negativeDir, this.speedLimitKph, this.maxSpeedKph);
			}
			return null;
		}


		/**
		 * Must be called once after the walk; a second call would append every day again.
		 */
		public void recompute() {
			allDays.addAll(summariesByDay.values());
			SortByTime.sort(allDays);
		}
	}

	/**
	 * Speed statistics for one period and one direction, or both directions when dir is null.
	 */
	static class SpeedHourByDirectionSummary {
		public final int hour;
		public final int minute; //0-59
		/**
		 * Created with the rounded speed limit and maximum speed; Math.rint rounds 59.6 to 60.
		 */
		final FullSpeedDistribution countsInKph;
		/**
		 * Incremented when the car-or-truck test was false, so getCountCars is the total minus
		 * this count.
		 */
		int countTrucks = 0;
		/**
		 * Reject tally; the CSV writers here do not print it.
		 */
		public int rejects;
		public final ChannelDirEnum dir;


		private SpeedHourByDirectionSummary(int h, int m, ChannelDirEnum d, double speedLimitKph, double maxSpeedKph) {
			this.hour = h;
			this.minute = m;
			this.dir = d;
			this.countsInKph = FullSpeedDistribution.createKph((int)Math.rint(speedLimitKph), (int) Math.rint(maxSpeedKph));
		}

		public void addReject() {
			this.rejects++;
		}

		public int getCountAll() { return countsInKph.getTotal(); }

		public int getCountCars() {
			return getCountAll()-countTrucks;
		}

		public int getCountTrucks() {
			return countTrucks;
		}

		public double getMean() {
			return countsInKph.getMean();
		}

		public int numberOfObservations() { return (int) countsInKph.numberOfObservations(); }

		public double getSum() { return countsInKph.getSum(); }

		public double min() {
			return countsInKph.minmax.min();
		}
		public double max() {
			return countsInKph.minmax.max();
		}

		public double get85thPercentile() {
			return countsInKph.get85thPercentile();
		}

		/**
		 * Every record reaches the distribution; only the truck count depends on the flag.
		 */
		public void accept(boolean carOrTruck, double speedKph) {
			if (!carOrTruck) {
				countTrucks++;
			}
			countsInKph.addObservation(speedKph);
		}
	}

	/**
	 * One period of one day, holding positive, negative and combined summaries; each record goes
	 * to exactly one direction and always to combined.
	 */
	static class SpeedHourSummary {
		final SpeedHourByDirectionSummary positive;
		final SpeedHourByDirectionSummary negative;
		final SpeedHourByDirectionSummary combined;
		private final SpeedDaySummary parent;

		public void addReject(boolean dirPositive) {
			if (dirPositive) {
				positive.addReject();
			} else {
				negative.addReject();
			}
			combined.addReject();
		}

		public long getDate() {
			return parent.getTime();
		}
		public int getHour() {
			return combined.hour;
		}

		public int getMinute() {
			return combined.minute;
		}
		/**
		 * All three summaries share hour and minute, so getHour and getMinute read them from
		 * combined.
		 */
		private SpeedHourSummary(SpeedDaySummary p, int hour, int minute, ChannelDirEnum pos, ChannelDirEnum neg, double speedLimitKph, double maxSpeedKph) {
			this.parent = p;
			this.combined = new SpeedHourByDirectionSummary(hour, minute, null, speedLimitKph, maxSpeedKph);
			this.positive = new SpeedHourByDirectionSummary(hour, minute, pos,speedLimitKph, maxSpeedKph);
			this.negative = new SpeedHourByDirectionSummary(hour, minute, neg, speedLimitKph, maxSpeedKph);
		}

		public void accept(boolean dirPositive,boolean carOrTruck, double speedKph) {
			if (dirPositive) {
				this.positive.accept(carOrTruck, speedKph);
			} else {
				this.negative.accept(carOrTruck, speedKph);
			}
			combined.accept(carOrTruck, speedKph);
		}
	}

	/**
	 * Accepts a record only if it passes quality control, reaches the minimum speed and does not
	 * match the error class; each rejection stops the checks and adds one to rejectedVehicles.
	 */
	public static class FilterCSVSpeedByHourDetailsExport implements Predicate<VehicleRec> {


		private final Predicate<VehicleRec> errorClass;
		private final Predicate<VehicleRec> minSpeedKph;
		private final Predicate<VehicleRec> qc;

		/**
		 * The onError consumer is accepted here but is not stored.
		 */
		public FilterCSVSpeedByHourDetailsExport(int errClass, double minSpeedKph, Consumer<VehicleRec> onError) throws Exception {
			this.errorClass = VehicleFilterFactory.PredicateEnum.vclass.create(Integer.toString(errClass),  null);
			this.minSpeedKph = VehicleFilterFactory.PredicateEnum.minspeed.create(Double.toString(minSpeedKph),  null);
			this.qc = VehicleFilterFactory.createQC(1, 100);
		}

		/**
		 * Counts every record rejected by test; the combined format prints it under its separator
		 * row.
		 */
		public int rejectedVehicles=0;

		@Override
		public boolean test(VehicleRec t) {
				if (!qc.test(t)) {
					this.rejectedVehicles++;
					return false;
				}
			if (!this.minSpeedKph.test(t)) {
				this.rejectedVehicles++;
				return false;
			}
			if (this.errorClass.test(t)) {
				this.rejectedVehicles++;
				return false;
			}
			return true;
		}
	}

	/**
	 * A day of period summaries plus one whole-day summary; subclasses map a timestamp to its
	 * period index.
	 */
	static abstract class SpeedDaySummary implements TimedObject {
		/**
		 * Built with hour -1, which the comprehensive format prints as Summary.
		 */
		protected final SpeedHourSummary summary;
		public final long date;

    public final SpeedHourSummary[] periods;

		/**
		 * Periods are laid out hour by hour: with 4 per hour, hour 2 and sub-period 3 give index
		 * 2*4+3 = 11 and minute 3*15 = 45.
		 */
		public SpeedDaySummary(long date, int periodsPerHour, ChannelDirEnum pos, ChannelDirEnum neg, double speedLimitKph, double maxSpeedKph) {
			this.date = date;
			this.summary = new SpeedHourSummary(this, -1,0, pos, neg, speedLimitKph, maxSpeedKph);
			this.periods = new SpeedHourSummary[24*periodsPerHour];
			int minutesPerPeriod = 60 / periodsPerHour;
			for (int h =0;h<24;h++) {
				int m =0;
				for (int p=0;p<periodsPerHour;p++) {
					int index = h*periodsPerHour + p;
					periods[index] =  new SpeedHourSummary(this, h,m, pos, neg, speedLimitKph, maxSpeedKph);
					m += minutesPerPeriod;
				}
			}
		}

		@Override
		public long getTime() {
			return this.date;
		}

		public final int periodsPerDay() { return periods.length; }

		/**
		 * Adds the speed to the record's period and to the whole-day summary, so the summary
		 * counts equal the sum of the periods.
		 */
		public final void accept(long time, boolean dirPositive, boolean carOrTruck, double speedKph) {
			int p =getPeriod(time);
			periods[p].accept(dirPositive, carOrTruck,  speedKph);
			this.summary.accept(dirPositive, carOrTruck,  speedKph);
		}

		public final void addReject(long time, boolean dirPositive) {
			int hour = getPeriod(time);
			periods[hour].addReject(dirPositive);
			this.summary.addReject(dirPositive);
		}

		/**
		 * Must return a value from 0 to periodsPerDay()-1, or the array lookups in accept and
		 * addReject throw.
		 */
		public abstract int getPeriod(long time);
	}

	/**
	 * Hourly layout: 24 periods, indexed by the hour of the timestamp.
	 */
	static class SpeedDaySummary_24Hours extends SpeedDaySummary {
		public SpeedDaySummary_24Hours(long date, ChannelDirEnum pos, ChannelDirEnum neg, double speedLimitKph, double maxSpeedKph) {
			super(date, 1, pos, neg, speedLimitKph, maxSpeedKph);
		}

		@Override
		public int getPeriod(long time)
		{
			return RawFmtUtils.getHour(time);
		}
	}

	/**
	 * Quarter-hour layout: 96 periods, four per hour.
	 */
	static class SpeedDaySummary_96QuarterHours extends SpeedDaySummary {
		public SpeedDaySummary_96QuarterHours(long date, ChannelDirEnum pos, ChannelDirEnum neg, double speedLimitKph, double maxSpeedKph) {
			super(date, 4, pos, neg, speedLimitKph, maxSpeedKph);
		}

		@Override
		public int getPeriod(long time)
		{
			int hour = RawFmtUtils.getHour(time); //0-23 HOUR
			int minute = RawFmtUtils.getMinute(time);  //0-59 MINUTE
			int periodZeroBased = TallyDurationEnum.m15.getHourlySubPeriod(minute) -1; //returns 1-4. convert to 0-3.
			// For 13:47, if minute 47 falls in sub-period 4, the index is 13*4+3 = 55.
			return hour*4+periodZeroBased;
		}
	}
}
