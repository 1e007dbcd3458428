package solvedex.gcfuri.protocol;

public class CoverageCalendarData {
}
