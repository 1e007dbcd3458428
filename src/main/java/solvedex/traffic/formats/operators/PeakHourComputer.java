package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TimedObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TreeMap;

/**
 * Counts traffic per period of the tally duration in the north/east and south/west directions and
 * finds the busiest hour: every run of one hour of consecutive periods is a candidate.
 */
public class PeakHourComputer {
	private final TallyDurationEnum TD;
	private final TreeMap<Long, long[]> periods = new TreeMap<>();

	/** Durations longer than an hour count per hour. */
	public PeakHourComputer(TallyDurationEnum TD) {
		this.TD = TD.minutes > 0 && TD.minutes <= 60 ? TD : TallyDurationEnum.hr;
	}

	public void inc(long time, boolean isNE_or_SW) {
		add(time, isNE_or_SW, 1);
	}

	public void add(long time, boolean isNE_or_SW, long count) {
		periods.computeIfAbsent(TD.trim(time).getTimeInMillis(), k -> new long[2])[isNE_or_SW ? 0 : 1] += count;
	}

	/** Adds empty periods between the first and the last counted one. */
	public void fillGaps() {
		if (periods.isEmpty()) return;
		GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(periods.firstKey());
		long last = periods.lastKey();
		while (gc.getTimeInMillis() < last) {
			periods.putIfAbsent(gc.getTimeInMillis(), new long[2]);
			TD.inc(gc);
		}
	}

	/** The hour starting at each counted period; missing periods count zero. */
	public List<PeakHourData2> getHours() {
		List<PeakHourData2> result = new ArrayList<>();
		int n = TD.periodsPerHour();
		for (Long start : periods.keySet()) {
			GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(start);
			long ne = 0, sw = 0, maxPeriod = 0, lastPeriod = start;
			for (int i = 0; i < n; i++) {
				lastPeriod = gc.getTimeInMillis();
				long[] c = periods.get(lastPeriod);
				if (c != null) {
					ne += c[0];
					sw += c[1];
					maxPeriod = Math.max(maxPeriod, c[0] + c[1]);
				}
				TD.inc(gc);
			}
			result.add(new PeakHourData2(start, lastPeriod, ne, sw, maxPeriod, n));
		}
		return result;
	}

	/** The busiest hour starting before noon, or null. */
	public PeakHourData2 getAMPeak() {
		return getPeak(true);
	}

	/** The busiest hour starting at or after noon, or null. */
	public PeakHourData2 getPMPeak() {
		return getPeak(false);
	}

	private PeakHourData2 getPeak(boolean am) {
		PeakHourData2 result = null;
		for (PeakHourData2 h : getHours()) {
			if ((RawFmtUtils.getHour(h.getStartTime()) < 12) != am) continue;
			if (result == null || h.getTotal() > result.getTotal()) result = h;
		}
		return result;
	}

	/**
	 * One hour of traffic. Its time is the start of its last period, so with 15 minute periods
	 * the hour 08:00-09:00 has the time 08:45.
	 */
	public static class PeakHourData2 implements TimedObject {
		public final long N_E;
		public final long S_W;
		private final long startTime, lastPeriodTime, maxPeriod;
		private final int periodsPerHour;

		PeakHourData2(long startTime, long lastPeriodTime, long N_E, long S_W, long maxPeriod, int periodsPerHour) {
			this.startTime = startTime;
			this.lastPeriodTime = lastPeriodTime;
			this.N_E = N_E;
			this.S_W = S_W;
			this.maxPeriod = maxPeriod;
			this.periodsPerHour = periodsPerHour;
		}

		@Override
		public long getTime() {
			return lastPeriodTime;
		}

		public long getStartTime() {
			return startTime;
		}

		public long getTotal() {
			return N_E + S_W;
		}

		/** Peak hour factor: the hour's volume over the busiest period times the periods per hour. */
		public double getPHF() {
			return maxPeriod > 0 ? (double) getTotal() / (maxPeriod * periodsPerHour) : 0;
		}

		/** Directional factor: the share of the busier direction. */
		public double getDFactor() {
			return getTotal() > 0 ? (double) Math.max(N_E, S_W) / getTotal() : 0;
		}

		/** Minutes of the start time since Sunday midnight. */
		public int getTimeInDOWMinutes() {
			GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(startTime);
			return (gc.get(Calendar.DAY_OF_WEEK) - 1) * 1440 + gc.get(Calendar.HOUR_OF_DAY) * 60 + gc.get(Calendar.MINUTE);
		}
	}
}
