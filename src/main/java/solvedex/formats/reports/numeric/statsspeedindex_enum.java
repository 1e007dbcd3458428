package solvedex.formats.reports.numeric;

/**
 * The X intervals of statsspeed_values_dirto.
 */
public enum statsspeedindex_enum {
	_Mean, _Median, _85Percentile, _95Percentile, _StdDev;
}
