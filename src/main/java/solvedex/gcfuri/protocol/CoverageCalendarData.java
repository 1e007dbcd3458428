package solvedex.gcfuri.protocol;

import java.util.TreeMap;

/**
 * The days of each year that have counts, for drawing coverage calendars.
 */
public class CoverageCalendarData {
	private final TreeMap<Integer, YearData> years = new TreeMap<>();

	public static class YearData {
		public final int year;
		/** [month January = 0][day - 1] */
		public final boolean[][] days = new boolean[12][31];

		public YearData(int year) {
			this.year = year;
		}

		public int countDays() {
			int result = 0;
			for (boolean[] m : days) for (boolean d : m) if (d) result++;
			return result;
		}
	}

	public void addDay(int year, int monthJanEq1, int day) {
		years.computeIfAbsent(year, YearData::new).days[monthJanEq1 - 1][day - 1] = true;
	}

	/** null when the year has no counts */
	public YearData getYear(int year) {
		return years.get(year);
	}

	public int getYearMin() { return years.isEmpty() ? 0 : years.firstKey(); }

	public int getYearMax() { return years.isEmpty() ? 0 : years.lastKey(); }
}
