package solvedex.gcfreader.simulation;

import solvedex.traffic.formats.RawFmtUtils;

/**
 * Spreads a fixed number of vehicles evenly over each clock hour.
 */
public class SimulateHourlyTime {
  final int[] vehiclesIn24Hours = new int[24];

  SimulateHourlyTime() {
  }

  /**
   * @param hourStart in TimeMillis
   * @param hourOfDay 0..23, it is needed because 25hr days would confuse things
   * @return array of times in milliseconds where vehicles cross the block
   */
  public long[] getTimes(long hourStart, int hourOfDay) {
    if (vehiclesIn24Hours[hourOfDay] <= 0) {
      return new long[0];
    }
    // Dividing by count+1 keeps the last vehicle inside the hour. For example, 3 vehicles give
    // 3600000/4 = 900000 ms, so the times are +0, +900 s and +1800 s.
    long averageHeadwayMSecs = RawFmtUtils.MSEC_IN_HOUR / (vehiclesIn24Hours[hourOfDay] + 1);
    long[] result = new long[vehiclesIn24Hours[hourOfDay]];
    result[0] = hourStart;
    for (int i = 1; i < result.length; i++) {
      long nextHeadway = averageHeadwayMSecs; //TODO: add a random fluctuation
      result[i] = result[i - 1] + nextHeadway;
    }
    return result;
  }

  /**
   * Copies at most 24 values. Hours beyond a shorter array keep their old counts, and entries
   * beyond 24 are ignored.
   */
  public void resetCounts(int... counts) {
    int max = counts.length <= vehiclesIn24Hours.length ? counts.length : vehiclesIn24Hours.length;
    for (int h=0; h<max; h++) {
      vehiclesIn24Hours[h] = 0;
      vehiclesIn24Hours[h] = counts[h];
    }
  }
}
