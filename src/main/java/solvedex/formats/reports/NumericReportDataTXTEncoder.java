/*
 * Writes each part of the report as a tab separated line whose first cell names it. Strings are
 * escaped, so tabs and line breaks inside titles cannot split cells or lines. The xaxis line holds
 * what the decoder needs to rebuild the axis. Series keys and titles follow, then one data line
 * per interval.
 */
package solvedex.formats.reports;

import java.io.PrintWriter;

/**
 * Writes a report in the tab separated text form that NumericReportDataTXTDecoder reads back:
 * header lines naming the report, its axis and series, then "data" and one line per X interval
 * holding the interval value, its label and the series values (empty for none).
 */
public class NumericReportDataTXTEncoder extends NumericReportTextDataPrinter {
	static final String MAGIC = "#NumericReportData";

	public NumericReportDataTXTEncoder() {
		super(null);
	}

	static String esc(String s) {
		if (s == null)
			return "\\0";
		// The backslash is doubled first; doing it later would double the backslashes just added
		// for tabs and line breaks.
		return s.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
	}

	private static void line(PrintWriter out, Object... cells) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < cells.length; i++) {
			if (i > 0)
				b.append('\t');
			// Strings and nulls are escaped; numbers and other objects are written with toString.
			b.append(cells[i] instanceof String || cells[i] == null ? esc((String) cells[i]) : cells[i].toString());
		}
		out.println(b);
	}

	@Override
	public void encode(NumericReportDataAndHeader d, ReportDisplayOptions opts, PrintWriter out) {
		NumericReportData data = d.data;
		XAxisData X = data.X;
		out.println(MAGIC);
		line(out, "key", data.getKey());
		line(out, "station", data.stationID);
		line(out, "title", data.title);
		line(out, "scale", data.seriesScale.name());
		line(out, "ytitle", data.Y.title);
		int n = X.numberOfIntervals();
		if (X instanceof AxisNumericData) {
			AxisNumericData a = (AxisNumericData) X;
			line(out, "xaxis", "numeric", X.getTitle(), X.getScale().name(), a.start, n, a.increment);
			if (a.getLabeling() != null) {
				// One label per interval after the name cell, so three intervals give four cells.
				Object[] labels = new Object[n + 1];
				labels[0] = "xlabels";
				for (int i = 0; i < n; i++)
					labels[i + 1] = a.get(i).getLabel();
				line(out, labels);
			}
		} else if (X instanceof AxisTimeData) {
			AxisTimeData t = (AxisTimeData) X;
			// Time axes record the tally duration name, the start time and the count; the decoder
			// rebuilds the axis from these alone.
			line(out, "xaxis", "time", X.getTitle(), X.getScale().name(), t.getTD().name(), t.getStartTime(), n);
		} else
			line(out, "xaxis", "distance", X.getTitle(), X.getScale().name(), n);
		Object[] keys = new Object[data.numberOfSeries() + 1], titles = new Object[data.numberOfSeries() + 1];
		keys[0] = "series";
		titles[0] = "titles";
		for (int s = 0; s < data.numberOfSeries(); s++) {
			keys[s + 1] = data.getSeries(s).getKey();
			titles[s + 1] = data.getSeries(s).getTitle();
		}
		line(out, keys);
		line(out, titles);
		out.println("data");
		for (int x = 0; x < n; x++) {
			AxisInterval ai = X.get(x);
			StringBuilder b = new StringBuilder();
			// The value is written unescaped and the label escaped, and a missing series value
			// leaves its cell empty; value 10, label A and series values 5 and null give 10, tab,
			// A, tab, 5, tab.
			b.append(ai.getValue()).append('\t').append(esc(ai.getLabel()));
			for (int s = 0; s < data.numberOfSeries(); s++) {
				Number v = data.getValue(s, x);
				b.append('\t');
				if (v != null)
					b.append(v);
			}
			out.println(b);
		}
		out.flush();
	}
}
