/*
 * Writes a text report's title, column titles and rows to a writer as one HTML table, escaping the
 * text of each caption, header and cell.
 */
package solvedex.formats.reports;

import solvedex.formats.reports.compiler.AttributeEnum;

import java.io.PrintWriter;

/**
 * Writes a text report as an HTML table.
 */
public class TextReportDataHTMLTableEncoder {
	private static String escape(String s) {
		// A null value becomes an empty cell. The ampersand is replaced first so that the entities
		// added for angle brackets are not escaped again.
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public void encode(TextReportData data, ReportDisplayOptions opts, PrintWriter out) {
		// With no options or no cssclass attribute, the table is written without a class.
		String css = opts != null ? opts.attr.getAttribute(AttributeEnum.cssclass) : null;
		out.println(css != null ? "<table class=\"" + css + "\">" : "<table>");
		if (data.title != null)
			out.println("<caption>" + escape(data.title) + "</caption>");
		out.print("<thead><tr>");
		for (String t : data.columnTitles)
			out.print("<th>" + escape(t) + "</th>");
		out.println("</tr></thead>");
		out.println("<tbody>");
		for (String[] row : data.rows) {
			out.print("<tr>");
			// Each row writes as many cells as its array holds, so a row may be shorter or longer
			// than the column titles.
			for (String c : row)
				out.print("<td>" + escape(c) + "</td>");
			out.println("</tr>");
		}
		out.println("</tbody>");
		out.println("</table>");
		// Flushes so the whole table reaches the underlying stream before the method returns.
		out.flush();
	}
}
