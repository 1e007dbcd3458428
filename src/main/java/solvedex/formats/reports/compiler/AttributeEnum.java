package solvedex.formats.reports.compiler;

/**
 * Display attributes of a report fragment in a publication.
 */
public enum AttributeEnum {
	title, cssclass,
	/** number format of the values, e.g. "#,##0" */
	valueformat,
	/** per-series number formats, "seriesKey=format,..." */
	series_formats,
	/** per-series titles, "seriesKey=title,..." */
	series_titles,
	/** statistics added as rows under the series, with their labels and formats, comma separated */
	series_stats, series_statlabels, series_statformats,
	/** statistics added as a column per X interval, with their labels and formats */
	field_stats, field_statlabels, field_statformats,
	/** series keys left out of tables, comma separated */
	hideseriesintable,
	/** series keys in the order to show them, comma separated */
	table_orderby,
	/** true: one row per X interval; false: one row per series */
	table_orientation,
	/** true: X intervals ascending */
	table_xaxisorder,
	/** format of the X interval labels in tables, e.g. "datetime:MMM" */
	table_xaxisformat,
	/** true: line chart; false: column chart */
	chart_type,
	xaxis_title, yaxis_title, xaxis_minimum, xaxis_maximum, yaxis_minimum, yaxis_maximum, xaxis_format,
	xaxis_addstationid, xaxis_separatedatetime;
}
