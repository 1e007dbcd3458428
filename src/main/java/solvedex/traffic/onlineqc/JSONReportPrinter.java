/*
 * Writes the report as one JSON object holding the summary counts and a tallyfields array of
 * per-field sum, min, max and means. It also holds a qcchecks object that names the rule set and
 * lists its checks. Non-additive fields keep the same keys but get null for sum, per_hour and
 * per_day. The writer is flushed after each field, each check and at the end.
 */
package solvedex.traffic.onlineqc;

import java.io.PrintWriter;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.DoubleFunction;

public class JSONReportPrinter implements BiConsumer<OnlineQCReportData,DoubleFunction<String>> {
    
    private final PrintWriter pw;
    
    protected JSONReportPrinter(PrintWriter out) {
        pw = out;
    }
    
    @Override
    public void accept(OnlineQCReportData report, DoubleFunction<String> format) {
        pw.println("{");
        pw.println(" \"channels\": " + report.channels.size() + ",");
        pw.println(" \"tallyperiod\": " + report.durationMins + ",");
        pw.println(" \"tallies\": " + report.tallies + ",");
        // Recorded hours is tallies times the tally period divided by 60; for example, 96 tallies
        // of 15 minutes give 24.
        pw.println(" \"recordedhours\": " + format.apply(report.hours()) + ",");
        pw.println(" \"observations\": " + report.observations + ",");
        pw.println(" \"tallyfields\": [");
        int i = 0;
        for (MinMaxFieldValue f : report.totals) {
            // Writes a comma before every element but the first; for the first, println of an
            // empty string just ends the line.
            pw.println((i > 0) ? "," : "");
            i++;
            pw.println("  {");
            pw.println("   \"id\": \"" + f.field.getId() + "\",");
            if (f.field.isAdditive()) {
                pw.println("   \"sum\": " + format.apply(f.sum) + ",");
            } else {
                pw.println("   \"sum\": null,");
            }
            pw.println("   \"min\": " + format.apply(f.min) + ",");
            pw.println("   \"max\": " + format.apply(f.max) + ",");
            OnlineQCReportData.AverageComputer avg = report.getAvg(f);
            pw.println("   \"means\": {");
            pw.println("     \"per_tally\": " + format.apply(avg.perTally) + ",");
            if (f.field.isAdditive()) {
                pw.println("     \"per_hour\" : " + format.apply(avg.perHour) + ",");
                pw.println("     \"per_day\"  : " + format.apply(avg.perDay));
            } else {
                pw.println("     \"per_hour\" : null,");
                pw.println("     \"per_day\"  : null");
            }
            pw.println("    }");
            pw.print("  }");
            pw.flush();
        }
        pw.println();
        pw.println(" ],");
        pw.println(" \"qcchecks\": {");
        // Without evaluated checks, the system name is null and the checks key is left out.
        if (report.checks != null) {
            pw.println("   \"system\": {");
            pw.println("     \"name\": \"" + report.checkSystem + "\"");
            pw.println("    },");
            printQChecks(report.checks);
        } else {
            pw.println("   \"system\": {\"name\": null}");
        }
        pw.println("  }");
        pw.println("}");
        pw.flush();
    }
    
    /**
     * Writes the checks key and array after the system object. As in the field loop, a comma
     * precedes every element after the first, and each value is quoted as a string.
     */
    private void printQChecks(List<OnlineQCCheckReportItem> checks) {
        int i = 0;
        pw.println("    \"checks\": [");
        for (OnlineQCCheckReportItem c : checks) {
            if (i>0) pw.println(",");
            pw.println("   {");
            pw.println("     \"id\": \"" + c.check.getID() + "\",");
            pw.println("     \"name\": \"" + c.check.getName() + "\",");
            pw.println("     \"result\": \"" + c.result + "\"");
            pw.print("  }");
            i++;
            pw.flush();
        }
        pw.println("]");
    }
}
