package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TimedObject;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleRecTemperature;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Daily weigh-in-motion calibration figures per channel: the gross vehicle mass (GVW) of two-axle
 * vehicles and of six-axle semi-trailers (axle groups 1-2-3, Austroads class 9), with the day's
 * average temperatures from the tallies.
 */
public class ComputeWIMCalibrationData {
	public static final double GROUP_SPACING_M = 2.1;
	/** The vehicles used; others are ignored. */
	public final Predicate<VehicleRec> filter;

	public ComputeWIMCalibrationData(Predicate<VehicleRec> filter) {
		this.filter = filter;
	}

	/** Uses the two-axle vehicles and the six-axle semi-trailers. */
	public static ComputeWIMCalibrationData createForClass9() {
		return new ComputeWIMCalibrationData(v -> v.axles.size() == 2 || isSixAxleSemi(v));
	}

	/** Six axles grouped 1-2-3 by spacings shorter than 2.1 m. */
	public static boolean isSixAxleSemi(VehicleRec v) {
		if (v.axles.size() != 6) return false;
		boolean[] newGroup = { true, true, false, true, false, false };
		for (int a = 1; a < 6; a++) {
			if ((v.axles.get(a).aspaceMeters >= GROUP_SPACING_M) != newGroup[a]) return false;
		}
		return true;
	}

	/** Merges the files by channel ID and computes their daily figures. */
	public ComputeWIMCalibrationDataResult operateWIM(MultipleRawTrafficDataLoaderArray files) throws Exception {
		ComputeWIMCalibrationDataResult result = new ComputeWIMCalibrationDataResult(true);
		result.data = new CombineChannels().operate(files);
		for (VehicleTallyRec t : result.data.tallies()) result.addTally(t);
		result.data.observations(filter, result);
		return result;
	}

	/** Running count, sum and average. */
	public static class Stat {
		public int Count;
		public double Sum;

		public void add(double value) {
			Count++;
			Sum += value;
		}

		public void add(Stat other) {
			Count += other.Count;
			Sum += other.Sum;
		}

		public double getAvg() {
			return Count > 0 ? Sum / Count : 0;
		}
	}

	public static class VehicleGroupStats {
		public final Stat GVW = new Stat();
	}

	/** A temperature averaged over the readings added. */
	public static class AverageTemperature extends VehicleRecTemperature.TemperatureReading {
		private int n;
		private double sum;

		public void add(double c) {
			if (Double.isNaN(c)) return;
			sum += c;
			n++;
			set(sum / n);
		}

		public void add(AverageTemperature other) {
			if (!other.isSet()) return;
			sum += other.sum;
			n += other.n;
			set(sum / n);
		}
	}

	public static class DailyTemperatures {
		public final AverageTemperature air = new AverageTemperature();
		public final AverageTemperature cabinet = new AverageTemperature();
		public final AverageTemperature surface = new AverageTemperature();
	}

	/** One channel on one day. */
	public static class DailyWIMInfoForChannel implements TimedObject {
		public final int channelID;
		private final long dayStart;
		public final DailyTemperatures temperatureInfo = new DailyTemperatures();
		public final VehicleGroupStats Class2s = new VehicleGroupStats();
		public final VehicleGroupStats Class9s = new VehicleGroupStats();

		public DailyWIMInfoForChannel(int channelID, long dayStart) {
			this.channelID = channelID;
			this.dayStart = dayStart;
		}

		public long dayStart() {
			return dayStart;
		}

		@Override
		public long getTime() {
			return dayStart;
		}

		public void add(DailyWIMInfoForChannel other) {
			temperatureInfo.air.add(other.temperatureInfo.air);
			temperatureInfo.cabinet.add(other.temperatureInfo.cabinet);
			temperatureInfo.surface.add(other.temperatureInfo.surface);
			Class2s.GVW.add(other.Class2s.GVW);
			Class9s.GVW.add(other.Class9s.GVW);
		}
	}

	/**
	 * Collects the daily figures from the tallies and vehicles given to it. The cabinet
	 * temperature comes from the user-defined tally field tempcabinet.
	 */
	public static class ComputeWIMCalibrationDataResult implements Consumer<VehicleRec> {
		public static final String TEMPCABINET = "tempcabinet";
		/** The merged data, when kept. */
		public RawTrafficData data;
		public final boolean keepData;
		private final Map<Integer, TreeMap<Long, DailyWIMInfoForChannel>> byChannel = new TreeMap<>();

		public ComputeWIMCalibrationDataResult(boolean keepData) {
			this.keepData = keepData;
		}

		private DailyWIMInfoForChannel get(int channelID, long time) {
			long day = TallyDurationEnum.day.trim(RawFmtUtils.newGregorianCalendar(time)).getTimeInMillis();
			return byChannel.computeIfAbsent(channelID, k -> new TreeMap<>()).computeIfAbsent(day, d -> new DailyWIMInfoForChannel(channelID, d));
		}

		public void addTally(VehicleTallyRec tally) {
			DailyWIMInfoForChannel d = get(tally.channelID, tally.getTime());
			d.temperatureInfo.air.add(tally.trafficmonitoring.averageTemp.air.C);
			d.temperatureInfo.surface.add(tally.trafficmonitoring.averageTemp.surface.C);
			Number cabinet = tally.userdefined.get(TEMPCABINET);
			if (cabinet != null) d.temperatureInfo.cabinet.add(cabinet.doubleValue());
		}

		/** Two-axle vehicles count as class 2s, six-axle semi-trailers as class 9s. */
		@Override
		public void accept(VehicleRec v) {
			double gvw = v.massKg > 0 ? v.massKg : v.getAxleMassSum();
			if (gvw <= 0) return;
			DailyWIMInfoForChannel d = get(v.channelID, v.getTime());
			if (v.hasTemperature()) {
				d.temperatureInfo.air.add(v.getTemperature().air.C);
				d.temperatureInfo.surface.add(v.getTemperature().surface.C);
			}
			if (v.axles.size() == 2) d.Class2s.GVW.add(gvw);
			else if (isSixAxleSemi(v)) d.Class9s.GVW.add(gvw);
		}

		/** The days of the channel in time order; empty when the channel has none. */
		public List<DailyWIMInfoForChannel> getDaily(int channelID) {
			TreeMap<Long, DailyWIMInfoForChannel> days = byChannel.get(channelID);
			return days != null ? new ArrayList<>(days.values()) : new ArrayList<>();
		}
	}
}
