package solvedex.formats.reports.numeric;

/**
 * What a report shows on its y axis for the vehicles it selects.
 */
public enum YAxisIsWhatEnum {
	average, count;
}
