package solvedex.gcfuri.protocol;

import solvedex.traffic.formats.GeoType;
import solvedex.traffic.formats.TallyDurationEnum;

import java.util.Map;

/**
 * The counts of an object in a period: TYPE/ID[/YEAR[/MONTH[/DAY]]], the month January = 1. No
 * year means the most recent data. uri_response_td asks for tallies of that duration.
 */
public class GCFCountsSelectedPeriodUri extends GCFCountsBaseUri {
	/** the length of the selected period */
	public enum TimePeriod {
		year, month, day
	}

	/** year, month (January = 1) and day; 0 when not set */
	private final int[] timeParts = new int[3];
	public TallyDurationEnum responseTD;

	public GCFCountsSelectedPeriodUri(GeoType type, String id) {
		super(type, id);
	}

	/**
	 * Sets year (0), month (1) or day (2); 0 clears the part and the parts after it.
	 * 
	 * @throws IllegalArgumentException for a value out of range, or a part set before the one
	 *             above it
	 */
	public void setTimePart(int index, int value) {
		int max = index == 0 ? 9999 : index == 1 ? 12 : 31;
		if (value < 0 || value > max) throw new IllegalArgumentException("Invalid " + TimePeriod.values()[index] + ": " + value);
		if (value > 0 && index > 0 && timeParts[index - 1] == 0) throw new IllegalArgumentException("No " + TimePeriod.values()[index - 1] + " is set");
		timeParts[index] = value;
		if (value == 0) {
			for (int i = index + 1; i < 3; i++) timeParts[i] = 0;
		}
	}

	public void setYear(int year) {
		setTimePart(0, year);
		setTimePart(1, 0);
	}

	public void setMonth(int year, int monthJanEq1) {
		setTimePart(0, year);
		setTimePart(1, monthJanEq1);
		setTimePart(2, 0);
	}

	/** A day of 0 selects the whole month. */
	public void setDay(int year, int monthJanEq1, int day) {
		setMonth(year, monthJanEq1);
		setTimePart(2, day);
	}

	public int getYear() { return timeParts[0]; }
	public int getMonth() { return timeParts[1]; }
	public int getDay() { return timeParts[2]; }

	/** the length of the selected period, or null when no year is set */
	public TimePeriod getTimePeriod() {
		if (timeParts[2] > 0) return TimePeriod.day;
		if (timeParts[1] > 0) return TimePeriod.month;
		if (timeParts[0] > 0) return TimePeriod.year;
		return null;
	}

	@Override
	public String toURIPathString() {
		StringBuilder result = new StringBuilder(object_type.name()).append('/').append(enc(object_id));
		for (int p : timeParts) {
			if (p == 0) break;
			result.append('/').append(p);
		}
		return result.toString();
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> result = super.getParams();
		if (responseTD != null) result.put("uri_response_td", responseTD.name());
		return result;
	}

	@Override
	protected boolean setParam(String key, String value) {
		if (key.equals("uri_response_td")) {
			responseTD = TallyDurationEnum.valueOf(value);
			return true;
		}
		return super.setParam(key, value);
	}
}
