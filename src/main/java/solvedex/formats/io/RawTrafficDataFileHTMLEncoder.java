/*
 * Renders one traffic file as a single HTML page on the caller's stream. The page has a title, the
 * header text lines inside a pre block, and then one table that holds either the tallies or the
 * vehicles. The column lists come from RawTrafficDataTable, and html() escapes every title, header
 * line, column name and cell, so markup characters in the data appear as text.
 */
package solvedex.formats.io;

import solvedex.formats.io.RawTrafficDataTable.Column;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Writes a traffic file as an HTML page: its header records, then a table of its tallies or vehicles. */
public class RawTrafficDataFileHTMLEncoder {

	public static void write(RawTrafficDataFilename fileName, RawTrafficData data, boolean talliesOrVehicles, PrintStream out) {
		PrintWriter pw = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
		RawTrafficDataHeader h = data.header;
		// Without a file name, the title falls back to the value of h.S.SI.
		String title = fileName != null ? fileName.toString() : h.S.SI.getValue();
		pw.println("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body>");
		pw.println("<h1>" + html(title) + "</h1>");
		pw.println("<pre>");
		for (String line : RawTrafficDataFileTXTEncoder.toFileHeaderStrings(h))
			pw.println(html(line));
		pw.println("</pre>");
		if (talliesOrVehicles) {
			table(RawTrafficDataTable.tallyColumns(h), data.tallies(), pw);
		} else {
			int[] max = RawTrafficDataTable.maxAxlesAndGroups(data.observations());
			// max[0] sets how many axle column sets there are, and max[1] sets the group columns;
			// when h.VG is not recording, no group columns are made at all.
			table(RawTrafficDataTable.vehicleColumns(h, h.VV, h.VA, max[0], h.VG.isRecording() ? max[1] : 0, null), data.observations(), pw);
		}
		pw.println("</body></html>");
		// The writer is only flushed, not closed, so the caller's PrintStream stays open after the
		// page is written.
		pw.flush();
	}

	private static <T> void table(List<Column<T>> columns, Iterable<? extends T> rows, PrintWriter out) {
		out.println("<table border=\"1\"><thead><tr>");
		for (Column<T> c : columns)
			out.print("<th>" + html(c.name) + "</th>");
		out.println("</tr></thead><tbody>");
		for (T row : rows) {
			out.print("<tr>");
			for (Column<T> c : columns)
				out.print((c.numeric ? "<td align=\"right\">" : "<td>") + html(RawTrafficDataTable.text(c.value.apply(row))) + "</td>");
			out.println("</tr>");
		}
		out.println("</tbody></table>");
	}

	static String html(String s) {
		if (s == null)
			return "";
		// The '&' is replaced first so the entities that later replacements add are not escaped
		// again: "<" becomes "&lt;" and not "&amp;lt;". A null value gives an empty cell.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
