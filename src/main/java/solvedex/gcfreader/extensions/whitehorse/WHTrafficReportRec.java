/*
 * Accumulates classified vehicle observations into in-memory tallies for a report. accept maps
 * each vehicle to unknown, car, truck or error and applies the speed and class filters. Unknowns
 * go to the bike tallies and the rest to the motorized tallies. Every record goes into Weekly, and
 * into Weekday when hac counts its date as a weekday; each of these splits into Daily, AM and PM.
 * Each of those keeps per-day quarter-hour counts for all motorized vehicles, trucks and bikes,
 * with a speed histogram. A shared HourlyRecordingTimer decides which hours count as recorded when
 * rates and peaks are computed.
 */
package solvedex.gcfreader.extensions.whitehorse;

import com.wellalin.traffic.common.HumanActivityClock;
import com.wellalin.traffic.filters.VehicleClassifier;
import com.wellalin.traffic.thirdparty.taps.TAPSExcelPrinter;
import com.vaultagemedia.math.Histogram;

import solvedex.domod.TimeCodes;
import solvedex.gcfreader.exports.VehicleFilterFactory;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.PeakHourDayData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.operators.ComputePeakHourFactor;

import java.util.GregorianCalendar;
import java.util.HashMap;

import org.austroads.wimnet.AustroadsClassifier;

// In-memory reporting class
public class WHTrafficReportRec {
	/**
	 * Only motorized records move firstTime and lastTime; if only bikes arrive, it stays at
	 * Long.MAX_VALUE.
	 */
	protected long firstTime = Long.MAX_VALUE;
	public long getFirstTime() { return firstTime; }
	
	
	public final DayPeriod Weekday;
	public final DayPeriod Weekly;
	final HumanActivityClock hac;
	final Whitehorse2024Export.TrafficReportFilter_SpeedFilterEnum speedFilter;
	final VehicleFilterFactory.SpeedAndClassFilter SpeedAndClass;
	/**
	 * Vehicle class recorded for vehicles demoted to error.
	 */
	final int ERROR;
	private final TAPSExcelPrinter.TAPSExcelPrinter_TreatUnknownChannelDir treatUnknownChannelDir;
	private final RawTrafficDataHeader header;
	
	WHTrafficReportRec(HumanActivityClock hac, 
			Whitehorse2024Export.TrafficReportFilter_SpeedFilterEnum speedFilter, VehicleFilterFactory.SpeedAndClassFilter SpeedAndClass, int ERROR,
			RawTrafficDataHeader header, TAPSExcelPrinter.TAPSExcelPrinter_TreatUnknownChannelDir treatUnknownChannelDir) {
		this.hac = hac;
		this.speedFilter = speedFilter;
		this.SpeedAndClass = SpeedAndClass;
		this.ERROR = ERROR;
		this.treatUnknownChannelDir = treatUnknownChannelDir;
		this.header = header;
		
		// One timer is shared by both periods and every tally below them, so recorded hours agree
		// across the report.
		Whitehorse2024Export.HourlyRecordingTimerImpl hrt = new Whitehorse2024Export.HourlyRecordingTimerImpl(header.S.SR);
		this.Weekday = new DayPeriod("Weekday", hrt);
		this.Weekly = new DayPeriod("Weekly", hrt);
	}
	
	/**
	 * Returns the superclass after filtering, which may have been changed to error.
	 */
	private BikeCarTruckErrorEnum addVehicle(
			boolean isPos, 
			long time, double speedKph, int vehClass, int vehQC, BikeCarTruckErrorEnum superclass) 
	{
		// The speed is filtered before testing, and the filtered speed is what gets stored.
		speedKph = speedFilter.getSpeed(speedKph, vehQC);
		// Unknown vehicles skip the speed test; the speed is floored, so 47.9 is tested as 47.
		if (superclass != BikeCarTruckErrorEnum.unknown && !SpeedAndClass.speed.test((int)Math.floor(speedKph))) 
			superclass = BikeCarTruckErrorEnum.error;
		// The class test applies to every superclass, so a rejected unknown becomes error and goes
		// to the motorized tallies under class ERROR.
		if (SpeedAndClass.TC != null && !SpeedAndClass.TC.test(vehClass)) 
			superclass = BikeCarTruckErrorEnum.error;
		
		switch (superclass) {
		case unknown:
			addBike(time, superclass != BikeCarTruckErrorEnum.error, speedKph, hac);
			break;
		case car: 
			addMotorized(time, speedKph, vehClass, superclass, hac);
			break;
		case truck:
			addMotorized(time, speedKph, vehClass, superclass, hac);
			break;
		case error:
			addMotorized(time, speedKph, ERROR, superclass, hac);
			break;
		}
		
		return superclass;
	}
	
	private final VehicleClassifier vehClassifier = new AustroadsClassifier();
	
	public void accept(VehicleRec veh) {
		ChannelData channel = header.S.getChannel(veh.channelID);
		boolean isPositive = Whitehorse2024Export.isDirPositive(channel, treatUnknownChannelDir);
		
		// The returned int indexes BikeCarTruckErrorEnum, so the enum's order (unknown, car,
		// truck, error) must match the classifier's codes; a value outside 0 to 3 throws.
		int superclass = vehClassifier.isCarTruckError(veh.getTCValue());
		addVehicle(isPositive, veh.getTime(), veh.getSpeedKph(), veh.getTCValue(), veh.otherClassifications.qc, 
				BikeCarTruckErrorEnum.values()[superclass]);						
	}
	public void setRecording(long time) {}
	
	protected long lastTime = 0;
	public void addMotorized(long time, double speedKph, int vehClass, BikeCarTruckErrorEnum carOrTruckOrError, HumanActivityClock hac) {
		if (time < firstTime) 
			firstTime = time;
		if (time > lastTime) 
			lastTime = time;
		GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(time);
		// date is the start of the record's day in milliseconds, used later as the base for hour
		// times.
		long date = RawFmtUtils.trimDay(time).getTimeInMillis();
		int month = gc.get(java.util.Calendar.MONTH);
		int day = gc.get(java.util.Calendar.DAY_OF_MONTH);
		int hour = gc.get(java.util.Calendar.HOUR_OF_DAY);
		// Quarter-hour index 0 to 3: minute 44 gives floor(2.93) = 2.
		int qh = (int) Math.floor(gc.get(java.util.Calendar.MINUTE) / 15.0);
		if (hac.isWeekday(gc))
			Weekday.addMotorized(date, month, day, hour, qh, vehClass, carOrTruckOrError, speedKph);
		Weekly.addMotorized(date, month, day, hour, qh, vehClass, carOrTruckOrError, speedKph);
	}
	
	public void addBike(long time, boolean isError, double speedKph, HumanActivityClock hac) {
		GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(time);
		long date = RawFmtUtils.trimDay(time).getTimeInMillis();
		int month = gc.get(java.util.Calendar.MONTH);
		int day = gc.get(java.util.Calendar.DAY_OF_MONTH);
		int hour = gc.get(java.util.Calendar.HOUR_OF_DAY);
		int qh = (int) Math.floor(gc.get(java.util.Calendar.MINUTE) / 15.0);
		if (hac.isWeekday(gc))
			Weekday.addBike(date, month, day, hour, qh, isError, speedKph);
		Weekly.addBike(date, month, day, hour, qh, isError, speedKph);
	}
	
	public static class DayPeriod {
		public final SubDailyPeriod Daily;
		public final SubDailyPeriod AM;
		public final SubDailyPeriod PM;
		private String name;
		
		public DayPeriod(String n, HourlyRecordingTimer hrt) {
			name = n;
			Daily = new SubDailyPeriod("Daily", hrt);
			AM = new SubDailyPeriod("AM", hrt);
			PM = new SubDailyPeriod("PM", hrt);
		}
		public String toString() { return name; }
		
		public void addMotorized(long date, int monthJanEq0, int day, int hour, int qh, int vehClass, BikeCarTruckErrorEnum carOrTruckOrError, double speedKph) {
			// Hours 0 to 11 go to AM and 12 to 23 to PM; Daily gets every record, so it equals AM
			// plus PM.
			SubDailyPeriod period = (hour < 12) ? AM : PM;
			period.addMotorized(date, monthJanEq0, day, hour, qh, vehClass, carOrTruckOrError, speedKph);
			Daily.addMotorized(date, monthJanEq0, day, hour, qh, vehClass, carOrTruckOrError, speedKph);
		}
		public void addBike(long date, int month, int day, int hour, int qh, boolean isError, double speedKph) {
			SubDailyPeriod period = (hour < 12) ? AM : PM;
			period.addBike(date, month, day, hour, qh, isError, speedKph);
			Daily.addBike(date, month, day, hour, qh, isError, speedKph);
		}
	}
	public static class SubDailyPeriod {
		private String name;
		/**
		 * Per-class counts for classes 0 to 13; any other class number throws on the increment
		 * below and is silently not counted.
		 */
		private final double VC[] = new double[14];
		public final CarTruckBike_Day v; // all motorized vehicles; errors are left out of the speeds
		public final CarTruckBike_Day t; // all trucks
		public final CarTruckBike_Day b; // all bikes, including bike errors
		private SubDailyPeriod (String n, HourlyRecordingTimer hrt) {
			name = n;
			v = new CarTruckBike_Day("Total Volume", hrt);
			t = new CarTruckBike_Day("Trucks", hrt);
			b = new CarTruckBike_Day("Bikes", hrt);
		}
		public String toString() { return name; }
		
		/**
		 * Error vehicles are included in this sum and volume, but not in the speed histogram
		 * behind the percentile.
		 */
		public double AvgMotorizedSpeed() {
			int vol = v.Volume();
			return vol > 0 ? v.SumSpeeds() / vol : 0;
		}
		public double getMotorized85PercentileKph() {
			return v.getPercentileKph(0.85);
		}
		/**
		 * Trucks are counted in v as well, so the result lies between 0 and 1.
		 */
		public double fractionTrucks() {
			double vol = v.Volume();
			return vol > 0 ? t.Volume() / vol : 0;
		}
		public double getClassFraction(int vehClass) {
			if (vehClass >= VC.length)
				return 0;
			double total = getTotalCounts();
			if (total == 0)
				return 0;
			return VC[vehClass] / total;
		}
		
		private double getTotalCounts() {
			double total = 0;
			for (int vc = 0; vc < VC.length; vc++)
				total += VC[vc];
			return total;
		}
		
		public void addMotorized(long date, int monthJanEq0, int day, int hr, int qh, int vehClass, BikeCarTruckErrorEnum carOrTruckOrError, double speedKph) {
			v.add(date, monthJanEq0, day, hr, qh, (carOrTruckOrError == BikeCarTruckErrorEnum.error), speedKph);
			if (carOrTruckOrError == BikeCarTruckErrorEnum.truck)
				t.add(date, monthJanEq0, day, hr, qh, false, speedKph);
			try {
				VC[vehClass]++;
			} catch (Exception e) {}
		}
		public void addBike(long date, int month, int day, int hr, int qh, boolean isError, double speedKph) {
			b.add(date, month, day, hr, qh, isError, speedKph);
		}
	}
	
	public static class CarTruckBike_Counts {
		/**
		 * Indexed by hour 0 to 23, then quarter-hour 0 to 3.
		 */
		public final int Volumes[][] = new int[24][4];
		public final double SumSpeeds[][] = new double[24][4];
		private final long date;
		public void add(int hr, int qh, double speedKph) {
			Volumes[hr][qh]++;
			SumSpeeds[hr][qh] += speedKph;
		}
		CarTruckBike_Counts(long d) { date = d; }
		
		/**
		 * Hour h starts h hours after the day start passed to the constructor.
		 */
		public long getTimeForHour(int hour) {
			return date + RawFmtUtils.MSEC_IN_HOUR * hour;
		}
		public double SumSpeeds() {
			double result = 0;
			for (int h = 0; h < 24; h++)
				for (int p = 0; p < 4; p++)
					result += SumSpeeds[h][p];
			return result;
		}
		public int Volume() {
			int result = 0;
			for (int h = 0; h < 24; h++)
				for (int p = 0; p < 4; p++)
					result += Volumes[h][p];
			return result;
		}
		public int Volume(int h) {
			int result = 0;
			for (int p = 0; p < 4; p++)
				result += Volumes[h][p];
			return result;
		}
	}
	public static class CarTruckBike_Day {
		/**
		 * Keyed by a time code built from month and day with hour 0, so each calendar day has one
		 * bucket, created with the first record's day-start time.
		 */
		private final HashMap<Integer, CarTruckBike_Counts> days = new HashMap<Integer, CarTruckBike_Counts>();
		public final Histogram speedVols = new Histogram(0.0, 200, 1.0); // 0 to 200kph
		private String name;
		private final HourlyRecordingTimer hrt;
		private CarTruckBike_Day(String n, HourlyRecordingTimer hrt) {
			name = n; 
			this.hrt = hrt;
		}
		public String toString() { return name; }
		public void add(long date, int monthJanEq0, int day, int hr, int qh, boolean isError, double speedKph) {
			int timeCode = TimeCodes.getMonthDayHour(monthJanEq0, day, 0);
			CarTruckBike_Counts counts = days.get(timeCode);
			if (counts == null) {
				counts = new CarTruckBike_Counts(date);
				days.put(timeCode, counts);
			}
			counts.add(hr, qh, speedKph);
			// Errors still count toward volume and speed sums; only the histogram skips them.
			if (!isError)
				speedVols.add(speedKph);
		}
		
		public double getPercentileKph(double targetFraction) {
			return speedVols.getPercentile(targetFraction);
		}
		
		public double SumSpeeds() {
			double result = 0;
			for (CarTruckBike_Counts c : days.values()) 
				result += c.SumSpeeds();
			return result;
		}
		public int Volume() { 
			int result = 0;
			for (CarTruckBike_Counts c : days.values()) 
				result += c.Volume();
			return result;
		}
		
		private int getHoursRecorded() {
			int result = 0;
			for (CarTruckBike_Counts c : days.values()) 
				result += hrt.getHoursRecorded(c.date);
			return result;
		}
		
		/**
		 * Average daily traffic is volume divided by recorded hours over 24; for example, 1000
		 * vehicles over 48 recorded hours gives 500.
		 */
		public double getADT() {
			double days = getHoursRecorded() / 24.0;
			if (days == 0)
				return 0;
			return Volume() / days;
		}
	
		/**
		 * Feeds every recorded hour's total into the peak-hour computer as one direction and
		 * returns the combined peak; unrecorded hours are skipped.
		 */
		public PeakHourDayData PeakTime() {
			boolean directionNE_or_SW = true;
			ComputePeakHourFactor.PHTallyComputer tc = ComputePeakHourFactor.createTallyComputer(true);
			for (CarTruckBike_Counts c : days.values()) 
				for (int h = 0; h < 24; h++)
					if (hrt.wasHourRecorded(c.date, h))
						tc.add(directionNE_or_SW, c.getTimeForHour(h), c.Volume(h));
			return tc.getResult().BOTH.PEAK;
		}
	}
	
	/**
	 * Supplied by the caller to say which hours of a day, given by its start time, had recording.
	 */
	public interface HourlyRecordingTimer {
		boolean wasHourRecorded(long day, int hour);
		int getHoursRecorded(long day); 
	}

	
}
