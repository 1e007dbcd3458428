package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.PeakHourDayData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.Timeframe;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

/**
 * The morning and afternoon peak hours of each day and of the whole data set, for the
 * north/east bound traffic, the south/west bound traffic and both together. Vehicles are counted
 * in 15 minute periods; without vehicles the tallies are used.
 */
public class ComputePeakHourFactor implements RawTrafficDataOperator {
	public PeakHourFactorResult result;

	@Override
	public void operate(RawTrafficData data) throws Exception {
		result = compute(data);
	}

	public static PeakHourFactorResult compute(RawTrafficData data) {
		return compute(data, null, null);
	}

	/**
	 * @param within only traffic in this period, when given
	 * @param filter only vehicles it accepts, when given
	 */
	public static PeakHourFactorResult compute(RawTrafficData data, Timeframe within, Predicate<VehicleRec> filter) {
		PHTallyComputer c;
		if (data.numberOfObservations() > 0) {
			c = new PHTallyComputer(TallyDurationEnum.m15);
			for (VehicleRec v : data.observations()) {
				if ((within != null && !within.isBetween(v.getTime())) || (filter != null && !filter.test(v))) continue;
				c.add(isNE(data, v.channelID), v.getTime(), 1);
			}
		} else {
			c = new PHTallyComputer(data.header.T.TD);
			for (VehicleTallyRec t : data.tallies()) {
				if (within != null && !within.isBetween(t.getTime())) continue;
				c.add(isNE(data, t.channelID), t.getTime(), t.trafficmonitoring.totalMotorized);
			}
		}
		return c.getResult();
	}

	private static boolean isNE(RawTrafficData data, int channelID) {
		ChannelData cd = data.header.S.getChannel(channelID);
		return cd == null || cd.to1.getDir().isNorthOrEast();
	}

	/** Counts added per period of one hour (hourly) or 15 minutes. */
	public static PHTallyComputer createTallyComputer(boolean hourly) {
		return new PHTallyComputer(hourly ? TallyDurationEnum.hr : TallyDurationEnum.m15);
	}

	public static class PHTallyComputer {
		private final PeakHourComputer computer;

		PHTallyComputer(TallyDurationEnum TD) {
			computer = new PeakHourComputer(TD);
		}

		public void add(boolean isNE_or_SW, long time, long volume) {
			computer.add(time, isNE_or_SW, volume);
		}

		public PeakHourFactorResult getResult() {
			PeakHourFactorResult result = new PeakHourFactorResult();
			for (PeakHourComputer.PeakHourData2 h : computer.getHours()) {
				result.N_E.add(h.getStartTime(), h.N_E);
				result.S_W.add(h.getStartTime(), h.S_W);
				result.BOTH.add(h.getStartTime(), h.getTotal());
			}
			return result;
		}
	}

	public static class PeakHourFactorResult {
		public final PeakHourDirectionResult N_E = new PeakHourDirectionResult();
		public final PeakHourDirectionResult S_W = new PeakHourDirectionResult();
		public final PeakHourDirectionResult BOTH = new PeakHourDirectionResult();
	}

	/** Peak hours of one direction: PEAK over all days, and those of each day. */
	public static class PeakHourDirectionResult {
		public final PeakHourDayData PEAK = new PeakHourDayData();
		private final Map<Long, PeakHourDayData> days = new TreeMap<>();

		void add(long hourStart, long volume) {
			PeakHourDayData.PeakTimePeriod p = PeakHourDayData.PeakTimePeriod.getFromTime(hourStart);
			long day = TallyDurationEnum.day.trim(hourStart).getTimeInMillis();
			PeakHourDayData d = days.computeIfAbsent(day, k -> new PeakHourDayData());
			PeakHourDayData.PeakHourData h = new PeakHourDayData.PeakHourData(hourStart, volume);
			set(d, p, h);
			set(PEAK, p, h);
		}

		private static void set(PeakHourDayData d, PeakHourDayData.PeakTimePeriod p, PeakHourDayData.PeakHourData h) {
			PeakHourDayData.PeakHourData current = d.getPeriod(p);
			if (current != null && current.value >= h.value) return;
			if (p == PeakHourDayData.PeakTimePeriod.AM) d.AM = h;
			else d.PM = h;
		}

		/**
		 * The busiest peak of the period on the days of the week (Calendar.SUNDAY = 1 to
		 * Calendar.SATURDAY = 7), or null when there are no such days.
		 */
		public PeakHourDayData.PeakHourData getForDayOfWeek(int dayOfWeek, PeakHourDayData.PeakTimePeriod period) {
			PeakHourDayData.PeakHourData result = null;
			for (Map.Entry<Long, PeakHourDayData> e : days.entrySet()) {
				if (RawFmtUtils.newGregorianCalendar(e.getKey()).get(Calendar.DAY_OF_WEEK) != dayOfWeek) continue;
				PeakHourDayData.PeakHourData h = e.getValue().getPeriod(period);
				if (h != null && (result == null || h.value > result.value)) result = h;
			}
			return result;
		}
	}
}
