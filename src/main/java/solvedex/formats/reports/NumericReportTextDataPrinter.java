/*
 * Base for the text outputs of a report; the File overload opens a UTF-8 writer and hands it to
 * the abstract stream encode. toTable turns a report and its display attributes into rows of
 * strings. It selects and orders the series and adds optional station and split date and time
 * columns. It formats every cell, appends field statistics to each row, and adds a row per series
 * statistic. It can also reverse the X order and transpose the result. CSVPrinter and HTMLPrinter
 * only write that table out, and a non-null report key lets the statistics fall back to the report
 * class defaults.
 */
package solvedex.formats.reports;

import solvedex.formats.reports.compiler.AttributeEnum;
import solvedex.formats.reports.compiler.GCFPubTagAttributeSet;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Writes a numeric report as text. The table form (CSV, HTML) follows the display attributes:
 * series order, hidden series, titles, number formats, statistics, X order and orientation.
 */
public abstract class NumericReportTextDataPrinter {
	protected final String reportKey;

	protected NumericReportTextDataPrinter(String reportKey) {
		this.reportKey = reportKey;
	}

	public void encode(NumericReportDataAndHeader d, ReportDisplayOptions opts, File f) throws IOException {
		// try-with-resources closes the file even when encoding throws.
		try (PrintWriter out = new PrintWriter(f, StandardCharsets.UTF_8)) {
			encode(d, opts, out);
		}
	}

	public abstract void encode(NumericReportDataAndHeader d, ReportDisplayOptions opts, PrintWriter out);

	/**
	 * A number format from a spec such as "#,##0", "decimal:0.00" or "f:0.0", or a date format from
	 * "datetime:MMM"; null for none.
	 */
	public static Format toFormat(String spec) {
		// A blank spec means no format, so format falls back to its plain rendering.
		if (spec == null || spec.isBlank())
			return null;
		// Everything after the nine-character datetime prefix is the date pattern.
		if (spec.startsWith("datetime:"))
			return new SimpleDateFormat(spec.substring(9));
		int i = spec.indexOf(':');
		// Any other prefix up to the first colon is dropped, so decimal:0.00 and f:0.00 both use
		// 0.00; a spec with no colon is itself the pattern.
		return new DecimalFormat(i >= 0 ? spec.substring(i + 1) : spec);
	}

	public static String format(Number n, Format f) {
		if (n == null)
			return "";
		if (f != null)
			return f.format(n);
		double d = n.doubleValue();
		// Whole finite values print without a decimal point, so 3.0 gives 3; other values keep up
		// to two decimals, so 2.456 gives 2.46.
		return d == Math.rint(d) && !Double.isInfinite(d) ? Long.toString((long) d) : new DecimalFormat("0.##").format(d);
	}

	/** The series shown in tables, in table order. */
	protected static List<NumericDataSeries> tableSeries(NumericReportData data, GCFPubTagAttributeSet attr) {
		List<NumericDataSeries> result = new ArrayList<>();
		// Series named in the order attribute come first, in that order; unknown keys and repeated
		// keys are skipped.
		for (String key : attr.getList(AttributeEnum.table_orderby)) {
			NumericDataSeries s = data.getSeriesByKey(key.trim());
			if (s != null && !result.contains(s))
				result.add(s);
		}
		// All other series follow in report order, so a partial ordering drops none.
		for (int i = 0; i < data.numberOfSeries(); i++)
			if (!result.contains(data.getSeries(i)))
				result.add(data.getSeries(i));
		List<String> hidden = new ArrayList<>();
		for (String k : attr.getList(AttributeEnum.hideseriesintable))
			hidden.add(k.trim());
		// Hiding comes last, so a series that is both ordered and hidden is still left out.
		result.removeIf(s -> !s.usage.useInTable || hidden.contains(s.getKey()));
		return result;
	}

	/** The statistics named by the attribute, else those the report offers. */
	private List<NumericDataStatistics> stats(GCFPubTagAttributeSet attr, AttributeEnum names, boolean seriesOrField) {
		List<NumericDataStatistics> result = new ArrayList<>();
		String[] list = attr.getList(names);
		// Names that match no statistic are ignored.
		for (String n : list) {
			NumericDataStatisticEnum e = NumericDataStatisticEnum.fromLabelOrName(n.trim());
			if (e != null)
				result.add(e);
		}
		// The report class of the key supplies its defaults only when the attribute lists nothing;
		// a key with no class, or a class that offers none, gives an empty list.
		if (list.length == 0 && reportKey != null) {
			NumericReportFragment report = new NumericReportID(reportKey).create();
			NumericDataStatistics[] available = report == null ? null
					: seriesOrField ? report.getAvailableSeriesStats() : report.getAvailableFieldStats();
			if (available != null)
				Collections.addAll(result, available);
		}
		return result;
	}

	private static String label(String[] labels, int i, NumericDataStatistics s) {
		// A blank or missing label at position i falls back to the statistic's own label.
		return i < labels.length && !labels[i].isBlank() ? labels[i] : s.getLabel();
	}

	/**
	 * The report as rows of text cells, the first row holding the titles.
	 */
	protected List<String[]> toTable(NumericReportDataAndHeader d, ReportDisplayOptions opts) {
		NumericReportData data = d.data;
		GCFPubTagAttributeSet attr = opts != null ? opts.attr : new GCFPubTagAttributeSet();
		List<NumericDataSeries> series = tableSeries(data, attr);
		Map<String, String> titles = attr.getPairs(AttributeEnum.series_titles);
		Map<String, String> seriesFormats = attr.getPairs(AttributeEnum.series_formats);
		Format valueFormat = toFormat(attr.getAttribute(AttributeEnum.valueformat));
		Format xFormat = toFormat(attr.getAttribute(AttributeEnum.table_xaxisformat));
		boolean addStation = attr.getAttribute(AttributeEnum.xaxis_addstationid, false);
		// Date and time are split only on time axes; on other axes the flag has no effect.
		boolean separateDateTime = attr.getAttribute(AttributeEnum.xaxis_separatedatetime, false) && data.X instanceof AxisTimeData;
		List<NumericDataStatistics> seriesStats = stats(attr, AttributeEnum.series_stats, true);
		List<NumericDataStatistics> fieldStats = stats(attr, AttributeEnum.field_stats, false);
		String[] seriesStatLabels = attr.getList(AttributeEnum.series_statlabels), seriesStatFormats = attr.getList(AttributeEnum.series_statformats);
		String[] fieldStatLabels = attr.getList(AttributeEnum.field_statlabels), fieldStatFormats = attr.getList(AttributeEnum.field_statformats);
		// Counts the columns before the values: the station, then either one X column or date and
		// time. Station plus split time gives 3, and the series values start at that index.
		int lead = (addStation ? 1 : 0) + (separateDateTime ? 2 : 1);

		List<String> head = new ArrayList<>();
		if (addStation)
			head.add("Station");
		if (separateDateTime) {
			head.add("Date");
			head.add("Time");
		} else
			head.add(data.X.getTitle());
		for (NumericDataSeries s : series)
			head.add(titles.getOrDefault(s.getKey(), s.getTitle()));
		for (int i = 0; i < fieldStats.size(); i++)
			head.add(label(fieldStatLabels, i, fieldStats.get(i)));

		// The grand total adds up only the shown series, so percent statistics are shares of what
		// the table displays.
		double grandTotal = 0;
		for (NumericDataSeries s : series)
			grandTotal += s.sum();

		List<String[]> rows = new ArrayList<>();
		for (int x = 0; x < data.X.numberOfIntervals(); x++) {
			List<String> row = new ArrayList<>();
			AxisInterval ai = data.X.get(x);
			if (addStation)
				row.add(data.stationID);
			// The X cell is chosen in this order: split date and time, then a date pattern on a
			// time axis, then a number pattern, else the axis label; a date pattern on a non-time
			// axis falls through to the label.
			if (separateDateTime) {
				long t = ai.getValue().longValue();
				row.add(RawFmtUtils.ISO8601_DATEONLY().format(new Date(t)));
				row.add(RawFmtUtils.ISO8601_TIMEONLY().format(new Date(t)));
			} else if (xFormat instanceof SimpleDateFormat && data.X instanceof AxisTimeData)
				row.add(xFormat.format(new Date(ai.getValue().longValue())));
			else if (xFormat instanceof DecimalFormat)
				row.add(xFormat.format(ai.getValue()));
			else
				row.add(ai.getLabel());
			Number[] values = new Number[series.size()];
			for (int i = 0; i < series.size(); i++) {
				NumericDataSeries s = series.get(i);
				values[i] = s.getValue(x);
				String f = seriesFormats.get(s.getKey());
				// A per-series format from the series_formats pairs overrides the general value
				// format.
				row.add(format(values[i], f != null ? toFormat(f) : valueFormat));
			}
			// Field statistics run across this row's shown series values; the i-th format applies
			// to the i-th statistic, else the value format.
			for (int i = 0; i < fieldStats.size(); i++)
				row.add(format(fieldStats.get(i).compute(values, grandTotal), i < fieldStatFormats.length ? toFormat(fieldStatFormats[i]) : valueFormat));
			rows.add(row.toArray(new String[0]));
		}
		// The X order defaults to true. False reverses only the data rows, before the statistic
		// rows are appended and the head inserted, so those stay at the bottom and the top.
		if (!attr.getAttribute(AttributeEnum.table_xaxisorder, true))
			Collections.reverse(rows);

		for (int i = 0; i < seriesStats.size(); i++) {
			String[] row = new String[head.size()];
			// The label goes in column 0, over the station or X column, and the other lead columns
			// stay empty.
			row[0] = label(seriesStatLabels, i, seriesStats.get(i));
			for (int c = 1; c < lead; c++)
				row[c] = "";
			Format f = i < seriesStatFormats.length ? toFormat(seriesStatFormats[i]) : valueFormat;
			for (int j = 0; j < series.size(); j++)
				row[lead + j] = format(seriesStats.get(i).compute(series.get(j).yValues, grandTotal), f);
			for (int c = lead + series.size(); c < row.length; c++)
				row[c] = "";
			rows.add(row);
		}
		rows.add(0, head.toArray(new String[0]));

		// When the orientation attribute is false, rows become columns, and the head becomes the
		// first column.
		if (!attr.getOrientation())
			rows = transpose(rows);
		return rows;
	}

	private static List<String[]> transpose(List<String[]> rows) {
		List<String[]> result = new ArrayList<>();
		// Every row has the head's width, so the first row sets the column count; an empty list
		// stays empty.
		int n = rows.isEmpty() ? 0 : rows.get(0).length;
		for (int c = 0; c < n; c++) {
			String[] r = new String[rows.size()];
			for (int i = 0; i < rows.size(); i++)
				r[i] = rows.get(i)[c];
			result.add(r);
		}
		return result;
	}

	/**
	 * Comma separated values, a line per table row.
	 */
	public static class CSVPrinter extends NumericReportTextDataPrinter {
		public CSVPrinter(String reportKey) {
			super(reportKey);
		}

		@Override
		public void encode(NumericReportDataAndHeader d, ReportDisplayOptions opts, PrintWriter out) {
			for (String[] row : toTable(d, opts)) {
				StringBuilder line = new StringBuilder();
				for (int i = 0; i < row.length; i++) {
					if (i > 0)
						line.append(',');
					String c = row[i] == null ? "" : row[i];
					// A cell holding a comma or a quote is wrapped in quotes with its inner quotes
					// doubled, so a"b becomes "a""b".
					line.append(c.contains(",") || c.contains("\"") ? '"' + c.replace("\"", "\"\"") + '"' : c);
				}
				out.println(line);
			}
			out.flush();
		}
	}

	/**
	 * An HTML table with the cssclass attribute as its class; the first row is the head.
	 */
	public static class HTMLPrinter extends NumericReportTextDataPrinter {
		public HTMLPrinter(String reportKey) {
			super(reportKey);
		}

		private static String escape(String s) {
			// The ampersand is replaced first, so the entities added for the angle brackets are
			// not escaped again.
			return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		}

		@Override
		public void encode(NumericReportDataAndHeader d, ReportDisplayOptions opts, PrintWriter out) {
			List<String[]> table = toTable(d, opts);
			String css = opts != null ? opts.attr.getAttribute(AttributeEnum.cssclass) : null;
			out.println(css != null ? "<table class=\"" + css + "\">" : "<table>");
			// Row 0 is wrapped in thead; tbody opens before row 1 and is closed only when such a
			// row exists.
			for (int r = 0; r < table.size(); r++) {
				if (r == 0)
					out.println("<thead>");
				if (r == 1)
					out.println("<tbody>");
				out.print("<tr>");
				String cell = r == 0 ? "th" : "td";
				String[] row = table.get(r);
				// titles may hold markup from the display attributes, so only the data rows are escaped
				for (String c : row)
					out.print("<" + cell + ">" + (r == 0 ? c : escape(c)) + "</" + cell + ">");
				out.println("</tr>");
				if (r == 0)
					out.println("</thead>");
			}
			if (table.size() > 1)
				out.println("</tbody>");
			out.println("</table>");
			out.flush();
		}
	}
}
