package solvedex.traffic.formats;

/** The SR record: start and end time of the recording. Written as {@code SR yyyy/MM/dd,HH:mm:ss.SSS,yyyy/MM/dd,HH:mm:ss.SSS}. */
public class StationStartStop extends Timeframe {
	static final String FORMAT = "yyyy/MM/dd,HH:mm:ss.SSS";

	public String write() {
		return RawFmtUtils.simpleDateFormat(FORMAT).format(getStartTime()) + "," + RawFmtUtils.simpleDateFormat(FORMAT).format(getEndTime());
	}

	/** Reads start and end; a missing end leaves the end unset. */
	public void read(String text) {
		String[] p = RawFmtUtils.split(text, ',');
		set(p.length >= 2 ? parse(p[0], p[1]) : 0, p.length >= 4 ? parse(p[2], p[3]) : 0);
	}

	static long parse(String date, String time) {
		try {
			return RawFmtUtils.simpleDateFormat(FORMAT).parse(date.trim() + "," + time.trim()).getTime();
		} catch (java.text.ParseException ex) {
			throw new IllegalArgumentException("Date and time not in the form " + FORMAT + ": " + date + "," + time);
		}
	}
}
