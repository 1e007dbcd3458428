package solvedex.formats.reports;

/**
 * A statistic over a run of report values: one series over its X intervals, or one X interval over
 * its series.
 */
public interface NumericDataStatistics {
	String name();

	String getLabel();

	/**
	 * @param values the values, nulls skipped
	 * @param grandTotal the total of every value in the report
	 * @return the statistic, or null when no value is set
	 */
	Number compute(Number[] values, double grandTotal);
}
