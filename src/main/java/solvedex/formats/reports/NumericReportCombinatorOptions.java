package solvedex.formats.reports;

/**
 * How reports are combined: which series of each is taken and the key of the result.
 */
public class NumericReportCombinatorOptions {
	public int seriesID = 0;
	public String key = "COMBINED";
	public String stationID = "COMBINED";
}
