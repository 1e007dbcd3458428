/*
 * Turns an OnlineQCReportData into two lists of text lines and writes them to a PrintWriter. The
 * first list is a summary of station totals and per-field statistics; the second lists the QC
 * check results. accept calls toStrings to build a StringOutputs, prints the summary lines, then
 * the check lines, and flushes after each block. toStrings formats every number through the
 * caller's DoubleFunction, so the caller chooses decimal places and style. StringOutputs can also
 * be used on its own to read lines by index or join them into one string, and it records whether
 * any check failed.
 */
package solvedex.traffic.onlineqc;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.DoubleFunction;

public class TextReportPrinter implements BiConsumer<OnlineQCReportData, DoubleFunction<String>> {
    
    /**
     * Destination for accept; set once by the constructor and never replaced.
     */
    private final PrintWriter out;
    
    
    /**
     * Passes null as the writer; toStrings does not touch out, so it still works on an instance
     * built this way.
     */
    public TextReportPrinter() {
        this((PrintWriter)null);
    }
    
    
    /**
     * Supplies the writer that accept prints to.
     */
    protected TextReportPrinter(PrintWriter pw) {
        this.out = pw;
    }
    
    
    @Override
    public void accept(OnlineQCReportData report, DoubleFunction<String> format) {
        
        
        // All formatting happens here; the rest of accept only prints.
        StringOutputs result = toStrings(report, format);
        
         
        
        for (String line : result.summary) {
            out.println(line);
        }
        // Adds one more blank line to this result's details list, after the blank line toStrings
        // already appends, so the printed check block ends with empty lines.
        result.qcchecks.add("");
        // Pushes the summary block out before any check line is written.
        out.flush();
        for (String line : result.qcchecks) {
            out.println(line);
        }
        out.flush();
    }
    
    
    
    
    
    public static class StringOutputs {
        
        /**
         * Filled by toStrings in the enclosing class; callers read them only through the accessors
         * below.
         */
        private final ArrayList<String> summary = new ArrayList<>();
        private final ArrayList<String> qcchecks = new ArrayList<>();
        /**
         * Starts true and is set false by toStrings when any check result is fail; it stays true
         * when the report has no checks.
         */
        public boolean isValid = true;
        
        public int numberOfSummaryLines() {
            return summary.size();
        }
        
        
        /**
         * An index outside 0 to numberOfSummaryLines()-1 throws IndexOutOfBoundsException, as
         * ArrayList.get does.
         */
        public String getSummaryLine(int index) {
            return summary.get(index);
        }
        
        public int numberOfQCLines() {
            return qcchecks.size();
        }
        
        public String getQCLine(int index) {
            return qcchecks.get(index);
        }
        
        public String toSummary() {
            return toString(summary, "\n");
        }
        
        
        public String toDetails() {
            return toString(qcchecks, "\n");
        }
        
        
        
        /**
         * Appends the separator after every element, including the last, so ["a","b"] gives
         * "a\nb\n" and an empty list gives an empty string.
         */
        private String toString(List<String> strings, String LFCR) {
            StringBuilder sb = new StringBuilder();
            for (String s : strings) {
                sb.append(s);
                sb.append(LFCR);
            }
            return sb.toString();
        }
    }
    
    
    
    
    /**
     * Builds the summary lines first, then the check lines, but only when report.checks is
     * non-null. Every double goes through format, so the numeric text depends entirely on the
     * caller.
     */
    public StringOutputs toStrings(OnlineQCReportData report, DoubleFunction<String> format) {
        
        
        StringOutputs result = new StringOutputs();
        
        
        // A null station ID prints as an empty value rather than the word null.
        result.summary.add("Station ID    : " + (report.stationID != null ? report.stationID : ""));
        result.summary.add("Channels      : " + report.channels.size());
        result.summary.add("Tally Period  : " + report.durationMins + " minutes");
        result.summary.add("Tallies       : " + report.tallies);
        result.summary.add("Time Recorded : " + format.apply(report.hours()) + " hours");
        result.summary.add("Observations  : " + report.observations);
        
        // Each field gets a block of id, description, sum (only for additive fields), min, max and
        // means, and the block ends with a blank line.
        for (MinMaxFieldValue f : report.totals) {
            result.summary.add("[" + f.field.getId() + "]");
            result.summary.add(f.field.getDescription());
            if (f.field.isAdditive()) result.summary.add("  Sum: " + format.apply(f.sum));
            // A min still at positive infinity, or a max still at negative infinity, prints blank
            // instead of a formatted infinity.
            result.summary.add("  Min: " + ((f.min != Double.POSITIVE_INFINITY) ? format.apply(f.min) : ""));
            result.summary.add("  Max: " + ((f.max != Double.NEGATIVE_INFINITY) ? format.apply(f.max) : ""));
            OnlineQCReportData.AverageComputer avg = report.getAvg(f);
            result.summary.add("  Means");
            result.summary.add("    Per Tally: " + format.apply(avg.perTally));
            // The per-hour and per-day means appear only for additive fields; the per-tally mean
            // is always shown.
            if (f.field.isAdditive()) {
                result.summary.add("    Per Hour : " + format.apply(avg.perHour));
                result.summary.add("    Per Day  : " + format.apply(avg.perDay));
            }
            result.summary.add("");
        }
        
        
        
        
        // With null checks the details list stays empty and isValid stays true.
        if (report.checks != null) {
            result.qcchecks.add(report.checkSystem);

            //----- For Checks:
            String lastCheckGroup = "";
            // A group heading is printed only when a check's group differs from the previous
            // check's. Checks are therefore expected to arrive grouped, and a group that reappears
            // later gets a second heading. Because lastCheckGroup starts as the empty string, a
            // check whose group is empty gets no heading.
            for (OnlineQCCheckReportItem c : report.checks) {
                result.qcchecks.add("");

                if (!c.checkGroup.equals(lastCheckGroup)) {
                    result.qcchecks.add(c.checkGroup);
                    lastCheckGroup = c.checkGroup;
                }

                // The pad is as wide as the ID plus ": ", so the result lines up under the check
                // name; for example, ID "cfg1" gives 6 spaces.
                StringBuilder pad = new StringBuilder();
                for (int i=0; i < c.check.getID().length()+2;i++) {
                    pad.append(' ');
                }

                result.qcchecks.add(c.check.getID() + ": " + c.check.getName());
                result.qcchecks.add(pad.toString() + c.result);
                // A single fail marks the whole output invalid; results other than fail leave
                // isValid unchanged.
                if (c.result == OnlineQCCheckResult.fail) result.isValid = false;
            }
            result.qcchecks.add("");
        }    
        
        
        
        return result;
    }
    
    
    
    
}
