/*
 * Year range and per-year coverage lookup; as written both bounds are 0 and getYear returns null.
 */
package solvedex.gcfreader.comparecounts;

import solvedex.gcfuri.protocol.CoverageCalendarData;

public class CCWTimeline {
    public int getYearMin() {
        return 0;
    }

    public int getYearMax() {
        return 0;
    }

    public CoverageCalendarData.YearData getYear(int year) {
        return null;
    }
}
