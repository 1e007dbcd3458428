/*
 * Writes the report as one HTML page with three tables. The first is an overall table of channel
 * count, tally period, tally count, formatted recorded hours and observations. The second is a
 * summary table with one body per tally field, and the third, present only if checks were
 * evaluated, is a rule table grouped by check group. Each double passes through the supplied
 * formatter, while integers are printed as they are. The closing body and html tags come after the
 * last flush, so the caller must flush or close the writer to emit them.
 */
package solvedex.traffic.onlineqc;

import java.io.PrintWriter;
import java.util.function.BiConsumer;
import java.util.function.DoubleFunction;

public class HTMLReportPrinter implements BiConsumer<OnlineQCReportData,DoubleFunction<String>> {
    
    private final PrintWriter pw;
    
    protected HTMLReportPrinter(PrintWriter out) {
        pw = out;
    }
    
    @Override
    public void accept(OnlineQCReportData report, DoubleFunction<String> format) {
        pw.println("<html><head>");
        pw.println("<style>");
        pw.println(" #tdsummary, #tdoverall {");
        pw.println("   border-collapse: collapse;");
        pw.println(" }");
        pw.println(" #tdsummary td, #tdoverall td {");
        pw.println("   text-align: right;");
        pw.println("   border-right: thin solid silver;");
        pw.println("   font-family: verdana;");
        pw.println(" }");
        pw.println("</style>");
        pw.println("</head><body>");
        pw.println("<table id=\"tdoverall\">");
        pw.println("<thead>");
        pw.println("<tr>");
        printTH("Channels");
        printTH("Tally Period");
        printTH("Tallies");
        printTH("Recorded Hours");
        printTH("Observations");
        pw.println("</tr>");
        pw.println("</thead>");
        pw.println("<tbody>");
        printTD(report.channels.size());
        printTD(report.durationMins);
        printTD(report.tallies);
        printTD(format.apply(report.hours()));
        printTD(report.observations);
        pw.println("</tbody>");
        pw.println("</table>");
        pw.println("<br />");
        pw.println("<table id=\"tdsummary\">");
        pw.println("<thead>");
        pw.println("<tr>");
        printTH("Property");
        printTH("Value");
        pw.println("</tr>");
        pw.println("</thead>");
        for (MinMaxFieldValue f : report.totals) {
            pw.println("<tbody>");
            // The field title cell spans two columns plus one per channel; with 3 channels,
            // colspan is 5.
            int cols = 2 + report.channels.size();
            pw.println("<td colspan=\"" + cols+ "\">[" + f.field.getId() + "] " + f.field.getDescription() + "</td>");
            // Sum, per-hour and per-day rows appear only for additive fields; min, max and
            // per-tally appear for all.
            if (f.field.isAdditive()) {
                printTR("Sum", format.apply(f.sum));
            }
            // An infinite min or max is printed as an empty cell instead of a formatted value.
            printTR("Min", (f.min != Double.POSITIVE_INFINITY) ? format.apply(f.min) : "");
            printTR("Max", (f.max != Double.NEGATIVE_INFINITY) ? format.apply(f.max) : "");
            // getAvg divides the field sum by the report's tally count, hours() and days().
            OnlineQCReportData.AverageComputer avg = report.getAvg(f);
            printTR("Per Tally", format.apply(avg.perTally));
            if (f.field.isAdditive()) {
                printTR("Per Hour", format.apply(avg.perHour));
                printTR("Per Day", format.apply(avg.perDay));
            }
            pw.println("</tbody>");
        }
        pw.println("</table>");
        pw.println("<br />");
        pw.flush();
        if (report.checks != null) {
            pw.println("<table id=\"tdruleset\">");
            pw.println("<caption>" + report.checkSystem + "</caption>");
            pw.println("<thead>");
            pw.println("<tr>");
            printTH("Rule ID");
            printTH("Status");
            printTH("Rule Description");
            pw.println("</tr>");
            pw.println("</thead>");            
            // Sentinel meaning no group body is open yet, so the first item opens one without
            // closing anything.
            String currentGroup = "XXX";
            for (OnlineQCCheckReportItem c : report.checks) {
                // A new body with a title row starts whenever the group changes between
                // consecutive items, so items of one group must be adjacent to appear under a
                // single title.
                if (!c.checkGroup.equals(currentGroup)) {
                    if (!currentGroup.equals("XXX")) {
                        pw.println("</tbody>");
                    }
                    pw.println("<tbody>");
                    pw.println("<tr class=\"qcgrouptitle\"><td></td><td colspan=\"2\">" + c.checkGroup + "</td></tr>");        
                    currentGroup = c.checkGroup;
                }
                printTR(c.check.getID(), c.result, c.check.getName());
            }
            // Closes the last group body only if at least one check was printed; an empty list
            // leaves a header-only table.
            if (!currentGroup.equals("XXX")) {
                pw.println("</tbody>");
            }
            pw.println("</table>");
        }
        pw.flush();
        pw.println("</body></html>");
    }
    
    /**
     * The first argument goes in a header cell and each further value in its own data cell, with
     * null shown empty.
     */
    private void printTR(String name, Object... value) {
        pw.print("<tr>");
        printTH(name);
        for (Object o : value) printTD(o != null ? o : "");
        pw.println("</tr>");
    }
    
    private void printTH(Object value) {
        pw.println("<th>" + String.valueOf(value != null ? value : "") + "</th>");
    }
    
    private void printTD(Object value) {
        pw.println("<td>" + String.valueOf(value != null ? value : "") + "</td>");
    }
}
