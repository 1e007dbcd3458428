package solvedex.traffic.formats;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;

/** A tally (count) record: what one channel counted over one tally duration (TD). */
public class VehicleTallyRec extends RawTrafficDataTrafficElement {

	/** Counts by bin (class or length class), indexed by bin ID. */
	public static class Counts {
		private double[] values;
		public int length;

		public Counts(int length) {
			this.values = new double[length];
			this.length = length;
		}

		/** Adds to a bin, growing the bins when needed. */
		public void add(int bin, double count) {
			if (bin >= length) {
				values = Arrays.copyOf(values, bin + 1);
				length = bin + 1;
			}
			values[bin] += count;
		}

		public void set(int bin, double count) {
			add(bin, count - (bin < length ? values[bin] : 0));
		}

		public double getDouble(int bin) { return values[bin]; }
		public int getInt(int bin) { return (int) Math.round(values[bin]); }
		public double[] asDouble() { return values.clone(); }

		public int[] asInt() {
			int[] result = new int[length];
			for (int i = 0; i < length; i++) result[i] = getInt(i);
			return result;
		}
	}

	/** Values of user defined tally fields, by field ID. */
	public static class UserDefinedValues extends LinkedHashMap<String, Number> {
		public void setValue(String id, Number value) { put(id, value); }
	}

	public final TallyDurationEnum TD;
	/** 1-based period within the hour for tallies shorter than an hour (1-4 for m15), else 0. */
	private int periodID;
	public final TrafficMonitoringTallyCountFields trafficmonitoring = new TrafficMonitoringTallyCountFields();
	public final UserDefinedValues userdefined = new UserDefinedValues();
	/** Counts by class (TC bins). */
	public final Counts countsVehType;
	/** Counts by length class (TL bins). */
	public final Counts countsVehLength;
	/** Counts by speed bin (TS bins). */
	public int[] countsSpeed;

	/**
	 * A tally of the period periodID (1-based, 0 for an hour or longer) of the hour holding
	 * timeAtHour (the hour or the period start).
	 */
	public VehicleTallyRec(int channelID, TallyDurationEnum TD, int periodID, long timeAtHour, int nTC, int nTL, int nTS) {
		this.channelID = channelID;
		this.TD = TD;
		this.periodID = periodID;
		this.time = startOf(TD, periodID, timeAtHour);
		this.countsVehType = new Counts(nTC);
		this.countsVehLength = new Counts(nTL);
		this.countsSpeed = new int[nTS];
	}

	/** Start of period periodID of the hour holding the time; the time itself when periodID is 0. */
	static long startOf(TallyDurationEnum TD, int periodID, long time) {
		if (periodID <= 0) return time;
		return TallyDurationEnum.hr.trim(time).getTimeInMillis() + (periodID - 1) * TD.getMSecs();
	}

	/** Start of the tally period (the same as getTime()). */
	public long getTimeActualStart() { return time; }

	/** End (exclusive) of the tally period; months and years follow the calendar. */
	public long getTimeActualEnd() {
		GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(time);
		TD.inc(gc);
		return gc.getTimeInMillis();
	}

	public boolean contains(long t) {
		return t >= time && t < getTimeActualEnd();
	}

	public int getHourlySubPeriod() { return periodID; }

	/** True for a tally covering a whole hour or more. */
	public boolean isFullHour() {
		return TD != TallyDurationEnum.off && TD.periodsPerHour() == 1;
	}

	public void addTime(long msecs) {
		setStart(time + msecs);
	}

	/** Moves the tally by n tally durations. */
	public void addTDTime(int n) {
		GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(time);
		TD.add(gc, n);
		setStart(gc.getTimeInMillis());
	}

	private void setStart(long t) {
		time = t;
		if (periodID > 0) periodID = TD.getHourlySubPeriod(RawFmtUtils.getMinute(t));
	}
}
