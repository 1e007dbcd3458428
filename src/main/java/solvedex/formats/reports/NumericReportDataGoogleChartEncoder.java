/*
 * Emits an HTML fragment for one report: an empty div, and a script whose named function builds a
 * Google Visualization data table from the series used in charts and draws it as a bar or column
 * chart. Each encode uses up the current function name. Calling getMethodID before encode
 * therefore tells the caller the name that encode will write, and the following encode gets a new
 * counter-based name. With null options, no CSS class is set and the report's own title is used.
 */
package solvedex.formats.reports;

import solvedex.formats.reports.compiler.AttributeEnum;

import java.io.PrintWriter;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Writes a report as a Google column chart: a div and a drawing function named by getMethodID.
 */
public class NumericReportDataGoogleChartEncoder {
	/**
	 * Shared across instances, so every new name from any encoder gets a different number.
	 */
	private static final AtomicInteger COUNTER = new AtomicInteger();

	/** true: the material bar chart; false: the classic column chart */
	public boolean useNewOrOld = true;
	/** true: the function is registered to run when the library has loaded */
	public boolean autoLoad = true;
	private String methodID;

	/** The name of the drawing function the next encode writes. */
	public String getMethodID() {
		if (methodID == null)
			methodID = "drawGoogleChart" + COUNTER.incrementAndGet();
		return methodID;
	}

	public void encode(NumericReportDataAndHeader d, ReportDisplayOptions opts, PrintWriter out) {
		NumericReportData data = d.data;
		String method = getMethodID();
		// Clearing the name makes the next getMethodID draw a new number, so two charts on one
		// page never share a function or div ID.
		methodID = null;
		String divID = method + "_div";
		String css = opts != null ? opts.attr.getAttribute(AttributeEnum.cssclass) : null;
		String title = opts != null && opts.attr.getAttribute(AttributeEnum.title) != null ? opts.attr.getAttribute(AttributeEnum.title) : data.title;
		out.println("<div id=\"" + divID + "\"" + (css != null ? " class=\"" + css + "\"" : "") + "></div>");
		out.println("<script type=\"text/javascript\">");
		out.println("function " + method + "() {");
		// The header row holds the X title followed by the title of each series used in charts;
		// the data rows skip the same series, so the columns line up.
		out.print("  var data = google.visualization.arrayToDataTable([[" + NumericReportDataPlotlyTraceEncoder.quote(data.X.getTitle()));
		for (int s = 0; s < data.numberOfSeries(); s++)
			if (data.getSeries(s).usage.useInChart)
				out.print(", " + NumericReportDataPlotlyTraceEncoder.quote(data.getSeries(s).getTitle()));
		out.print("]");
		for (int x = 0; x < data.X.numberOfIntervals(); x++) {
			out.print(",\n    [" + NumericReportDataPlotlyTraceEncoder.quote(data.X.get(x).getLabel()));
			for (int s = 0; s < data.numberOfSeries(); s++) {
				if (!data.getSeries(s).usage.useInChart)
					continue;
				Number v = data.getValue(s, x);
				// A missing value is written as JavaScript null, leaving a gap in that column.
				out.print(", " + (v == null ? "null" : v.toString()));
			}
			out.print("]");
		}
		out.println("]);");
		out.println("  var options = {title: " + NumericReportDataPlotlyTraceEncoder.quote(title) + "};");
		out.println("  var div = document.getElementById('" + divID + "');");
		if (useNewOrOld)
			out.println("  new google.charts.Bar(div).draw(data, google.charts.Bar.convertOptions(options));");
		else
			out.println("  new google.visualization.ColumnChart(div).draw(data, options);");
		out.println("}");
		// When autoLoad is off, the caller must invoke the function once the charts library has
		// loaded.
		if (autoLoad)
			out.println("google.charts.setOnLoadCallback(" + method + ");");
		out.println("</script>");
		out.flush();
	}
}
