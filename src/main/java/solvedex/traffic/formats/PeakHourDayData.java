package solvedex.traffic.formats;

public class PeakHourDayData {
	public enum PeakTimePeriod { AM, PM }
	public static class PeakHourData {}
}
