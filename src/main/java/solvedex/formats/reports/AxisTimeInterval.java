package solvedex.formats.reports;

import solvedex.traffic.formats.RawFmtUtils;

import java.util.Date;

/**
 * Interval of a time axis; the value is the start time in milliseconds.
 */
public class AxisTimeInterval extends AxisInterval {

	public AxisTimeInterval(int intervalID, long startTime) {
		super(intervalID, startTime, null);
	}

	public long getTime() {
		return value.longValue();
	}

	public Date getDate() {
		return new Date(getTime());
	}

	@Override
	public String toString() {
		return RawFmtUtils.ISO8601_format(getTime());
	}
}
