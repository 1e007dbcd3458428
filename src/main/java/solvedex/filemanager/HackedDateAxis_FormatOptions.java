/*
 * Holds the choice of label style for daily date-axis ticks, defaulting to clever.
 */
package solvedex.filemanager;

public class HackedDateAxis_FormatOptions  {

    public DailyFormatOptionEnum DailyFormat = DailyFormatOptionEnum.clever;

    public enum DailyFormatOptionEnum {

        clever,
        iso, // yyyy-MM-dd
        day, // EEE MMM dd
            ;
    }
}
