/*
 * Renders a report element's GeoJSON source as a grouped Plotly bar chart, with one bar trace per
 * year and one bar per feature along the x axis. init must run before doPrint, because it fixes
 * the per-element JavaScript function name, turns Plotly on for the page, queues that function as
 * a page-init call and resolves the layout include file. doPrint then parses the features and
 * writes a script that defines the function, so the chart is drawn only when the page calls it.
 * The container div is printed empty ahead of that script, which finds it by divID.
 */
package solvedex.filemanager.countbooks.export.html;

import com.vaultagemedia.apputils.CopyUtils;
import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;

import solvedex.filemanager.countbooks.ReportElement;
import solvedex.gcfuri.protocol.Parser_GEO;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;

public class ProjectSLDChartPrinter extends TOCElementPrinter {

	/**
	 * Built from the element's uniqueID so that several charts on one page each get their own init
	 * function; it is set in init and read by doPrint.
	 */
	private String functionName;
	private File layout_sdlchart;
		
	@Override
	public void init(ReportElement reportElement, TOCElementContext settings) {
		functionName = "printSDLC_" + reportElement.uniqueID;
		settings.plotlyCharts.setPlotlyCharts(true);
		settings.plotlyCharts.addToPageInit(functionName + "()");
		// The included script must define a variable named layout with xaxis.title and yaxis.title
		// objects, because doPrint assigns into them after copying this file.
		this.layout_sdlchart = settings.getCBIncludeFile("layout_sldchart.js");
	}

	@Override
	protected UseOfDIV printDIV() {
		// Outside mode closes the empty div before doPrint runs, so the emitted script refers to
		// the div only by its ID.
		return UseOfDIV.outside;
	}
	
	@Override
	public boolean doPrint(String divID, ReportElement reportElement, PrintWriter out) throws Exception {
		if (!reportElement.srcFileExists()) return false;
		String yAxisTitle, xAxisTitle;
		int YEAR_FROM, YEAR_TO;
		String xValues, xLabels;
		
		Parser_GEO p = new Parser_GEO();
		GeoJSONFeatureCollection features = p.parseFeatures(reportElement.srcFile);

		yAxisTitle = "Vehicles per Day (vpd)";
		xAxisTitle = "Roadway Segment";
		YEAR_FROM = 2014;
		YEAR_TO = 2016;
		// X values and labels come from the same iteration order over features, so position n
		// pairs with the nth narrative.
		xValues = toXValues(features);
		xLabels = toXString(features);

		// Holds one color per year: colors.get(year-YEAR_FROM) uses indexes 0 to 2 for 2014 to
		// 2016, so a wider year range needs matching entries here or get throws.
		ArrayList<String> colors = new ArrayList<String>();
		colors.add("rgb(119,147,60)");
		colors.add("rgb(74,69,42)");
		colors.add("rgb(223,218,0)");
		
		out.println("<script>");
		out.println("function " + functionName + "() {");

		for (int year=YEAR_FROM; year<=YEAR_TO; year++) {
			String y = toYString(features, year);
			
	
			out.println("  let trace" + year + " = {");
			out.println("    x: [" + xValues + "],");
			out.println("    y: [" + y + "],");
			out.println("    marker: {");
			out.println("      color: '" + colors.get(year-YEAR_FROM) + "',");
			out.println("    },");
			out.println("    name: '" + year + "',");
			out.println("    type: 'bar'");
			out.println("  };");
		}
		
		// Gives "trace2014, trace2015, trace2016", matching the let-names written in the loop
		// above.
		out.println("  let data = [" + toTraceNames(YEAR_FROM, YEAR_TO) + "];");		
		if (layout_sdlchart != null) {
			CopyUtils.copyAsText(layout_sdlchart, out);
			out.println();
		} else {
			out.println("  let layout = {\"layout\": {\"xaxis\": {\"title\": null}, \"yaxis\": {\"title\"; null}};");			
		}		
		out.println();
		// Numeric tick positions are relabelled with the narratives, so the axis shows segment
		// text while the bars sit at 1..n.
		out.println("  layout.xaxis.tickvals = [" + xValues + "];");
		out.println("  layout.xaxis.ticktext = [" + xLabels + "];");
		out.println("  layout.xaxis.title.text = '<b>" + xAxisTitle + "</b>"+"';");
		out.println("  layout.yaxis.title.text = '<b>" + yAxisTitle + "</b>"+"';");		
		out.println("  Plotly.newPlot('" + divID + "', data, layout);");
		out.println("};");
		out.println("</script>");
		return true;
	}
	
	private String toTraceNames(int yearFrom, int yearTo) {
		StringBuilder result = new StringBuilder();
		for (int year=yearFrom; year<=yearTo; year++) {
			if (result.length() > 0) result.append(", ");
			result.append("trace" + year);
		}
		return result.toString();
	}

	private String toYString(Iterable<GeoJSONFeature> features, int year) {
		StringBuilder result = new StringBuilder();
		for (GeoJSONFeature f : features) {
			if (result.length() > 0) result.append(", ");
			String csumm_val = f.properties.getString("csumm_val");
			result.append(toJSNumber(csumm_val));
		}
		return result.toString();
	}

	private static String toJSNumber(String value) {
		// Missing or non-numeric values become JavaScript null; " 12 " becomes "12.0".
		if (value == null) return "null";
		try {
			return String.valueOf(Double.parseDouble(value.trim()));
		} catch (NumberFormatException ex) {
			return "null";
		}
	}

	private static String escapeJSString(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '<': sb.append("\\u003C"); break;
			case '>': sb.append("\\u003E"); break;
			case '&': sb.append("\\u0026"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default:
				if (c < 0x20) sb.append(String.format("\\u%04X", (int) c));
				else sb.append(c);
			}
		}
		return sb.toString();
	}

	private String toXValues(Iterable<GeoJSONFeature> features) {
		// Positions are 1-based, so three features give "1, 2, 3".
		int i = 1;
		StringBuilder result = new StringBuilder();
		for (GeoJSONFeature f : features) {
			if (result.length() > 0) result.append(", ");
			result.append(i); i++;
		}
		return result.toString();
	}
	
	private String toXString(Iterable<GeoJSONFeature> features) {
		StringBuilder result = new StringBuilder();
		for (GeoJSONFeature f : features) {
			if (result.length() > 0) result.append(", ");
			String narrative = f.properties.getString("narrative");
			// escape for use inside a single-quoted JS string
			if (narrative != null) narrative = escapeJSString(narrative);
			result.append("'" + narrative + "'");
		}
		return result.toString();
	}

}
