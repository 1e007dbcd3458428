package solvedex.formats.reports;

import solvedex.traffic.formats.RawFmtUtils;

import java.io.PrintWriter;

/**
 * Writes the series of a report as a JavaScript array of Plotly traces: bars over a nominal or
 * ordinal axis, lines otherwise; times are written as date strings.
 */
public class NumericReportDataPlotlyTraceEncoder {

	/** The largest value of the report, the default top of the value axis. */
	public static double computeMaxXAxisValue(NumericReportData data) {
		double max = data == null ? 0 : data.max();
		return max == -Double.MAX_VALUE ? 0 : max;
	}

	static String quote(String s) {
		if (s == null)
			return "null";
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("</", "<\\/") + "\"";
	}

	static String xValue(XAxisData X, int x) {
		AxisInterval ai = X.get(x);
		if (X instanceof AxisTimeData)
			return quote(RawFmtUtils.ISO8601_format(ai.getValue().longValue()));
		if (isCategorical(X))
			return quote(ai.getLabel());
		return ai.getValue().toString();
	}

	static boolean isCategorical(XAxisData X) {
		return !(X instanceof AxisDistanceData) && X.getScale().ordinal() < DimensionScale.Interval.ordinal();
	}

	public void encode(NumericReportDataAndHeader d, ReportDisplayOptions opts, PrintWriter out) {
		NumericReportData data = d.data;
		String type = isCategorical(data.X) ? "\"bar\"" : "\"scatter\", mode: \"lines\"";
		out.print("[");
		boolean first = true;
		for (int s = 0; s < data.numberOfSeries(); s++) {
			NumericDataSeries series = data.getSeries(s);
			if (!series.usage.useInChart)
				continue;
			StringBuilder xs = new StringBuilder(), ys = new StringBuilder();
			for (int x = 0; x < data.X.numberOfIntervals(); x++) {
				Number v = series.getValue(x);
				if (v == null)
					continue;
				if (xs.length() > 0) {
					xs.append(", ");
					ys.append(", ");
				}
				xs.append(xValue(data.X, x));
				ys.append(v);
			}
			out.print(first ? "\n" : ",\n");
			first = false;
			out.print("  {name: " + quote(series.getTitle()) + ", type: " + type + ", x: [" + xs + "], y: [" + ys + "]}");
		}
		out.print("]");
		out.flush();
	}
}
