/*
 * Renders timeframes as an HTML table with start date, weekday, start time, end, duration and
 * label columns, plus a footer row holding the summed duration. The report-element entry point
 * skips null or empty lists, and toString renders the same table into a string.
 */
package solvedex.filemanager.countbooks.export.html;

import solvedex.domod.DurationFormatter;
import solvedex.filemanager.countbooks.ReportElement;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.Timeframe;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;

public class TimeframeTablePrinter extends TOCElementPrinter {

	@Override
	public boolean doPrint(String divID, ReportElement reportElement, PrintWriter out) throws Exception {
		if (reportElement.timeframes == null) return false;
		if (reportElement.timeframes.size() == 0) return false;
		
		doPrint(divID, reportElement.timeframes, out);
		return true;
	}
	
	public String toString(String divID, Iterable<Timeframe> timeFrames) {
		StringWriter sw = new StringWriter();
		PrintWriter out = new PrintWriter(sw);
		try {
			doPrint(divID, timeFrames, out);
			return sw.toString();
		} finally {
			out.close();
		}
	}

	/**
	 * Iterates timeFrames twice, first for the footer total and then for the rows, so the Iterable
	 * must yield the same items again.
	 */
	public void doPrint(String divID, Iterable<Timeframe> timeFrames, PrintWriter out) {	
		long totalDuration = 0;
		for (Timeframe tfE : timeFrames) totalDuration += tfE.getDuration();
		DurationFormatter durationFmt = new DurationFormatter();

		SimpleDateFormat sdfDay = RawFmtUtils.simpleDateFormat("EEEE");
		SimpleDateFormat sdfTime = RawFmtUtils.simpleDateFormat("HH:mm");
		SimpleDateFormat sdfDateTime = RawFmtUtils.simpleDateFormat("yyyy-MM-dd HH:mm");
		
		out.println("<table class=\"tbtimeframes\">");
		out.println("<thead>"); out.println("<tr>");
		
		this.tagPrinter.TH(out, "Start Date");
		this.tagPrinter.TH(out, "Day");
		this.tagPrinter.TH(out, "Time");
		this.tagPrinter.TH(out, "Ends At");
		this.tagPrinter.TH(out, "Duration");
		this.tagPrinter.TH(out, "Label");
		
		out.println("</tr>");
		out.println("</thead>");
		out.println("<tfoot>"); out.println("<tr>");
		
		// The label spans the four date and time columns, so the total falls under Duration and an
		// empty cell fills the Label column.
		out.println("<td class=\"tdnumeric\" colspan=\"4\">Total Count Duration</td>");
		this.tagPrinter.TD(out, durationFmt.apply(totalDuration));
		this.tagPrinter.TD(out, null);		
	
		out.println("</tr>");
		out.println("</tfoot>");
		out.println("<tbody>");
		
		for (Timeframe tfE : timeFrames) {
			out.println("<tr>");			

			this.tagPrinter.TD(out, RawFmtUtils.ISO8601_DATEONLY_format(tfE.getStartTime()));
			this.tagPrinter.TD(out, sdfDay.format(tfE.getStartTime()));
			this.tagPrinter.TD(out, sdfTime.format(tfE.getStartTime()));
			
			// Timeframes longer than 24 hours show the end with its date, so a 30-hour frame gives
			// "yyyy-MM-dd HH:mm"; frames of 24 hours or less show only HH:mm.
			if (tfE.getDurationHours() > 24) {
				this.tagPrinter.TD(out, sdfDateTime.format(tfE.getEndTime()));
			} else {
				this.tagPrinter.TD(out, sdfTime.format(tfE.getEndTime()));
			}

			this.tagPrinter.TD(out, durationFmt.apply(tfE.getDuration()));
			this.tagPrinter.TD(out, tfE.label);
			out.println("</tr>");			
		}
		out.println("</tbody>");		
		out.println("</table>");
	}

}
