package solvedex.traffic.formats;

/** The morning and afternoon peak hours of a day. */
public class PeakHourDayData {

	public enum PeakTimePeriod {
		AM, PM;

		/** AM before noon, PM from noon. */
		public static PeakTimePeriod getFromTime(long time) {
			return RawFmtUtils.getHour(time) < 12 ? AM : PM;
		}
	}

	/** One peak hour: when it starts and its value (e.g. the volume in that hour). */
	public static class PeakHourData implements TimedObject {
		private final long time;
		public final int hour;
		public final int minute;
		public final double value;

		public PeakHourData(long time, double value) {
			this.time = time;
			this.hour = RawFmtUtils.getHour(time);
			this.minute = RawFmtUtils.getMinute(time);
			this.value = value;
		}

		@Override public long getTime() { return time; }

		public String toHHmm() { return RawFmtUtils.formatHHmm(hour, minute); }
	}

	/** Null while no hour is known. */
	public PeakHourData AM;
	public PeakHourData PM;

	public PeakHourData getPeriod(PeakTimePeriod period) {
		return period == PeakTimePeriod.AM ? AM : PM;
	}
}
