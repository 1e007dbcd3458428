/*
 * Formats a count record as one line. MCRI comes first, then each field follows a '|'; the fields
 * are state, agency, station id, type of count, helmet use, age, year, month, day, time, channel,
 * scheme and count. println writes one record and flushes it right away.
 */
package solvedex.traffic.formats.usa;

import java.io.PrintWriter;

public class TMG2022MicromobilityCountRecordPrinter {
    private PrintWriter out;

    public TMG2022MicromobilityCountRecordPrinter(PrintWriter out) {
        this.out = out;
    }

    /**
     * No header line is written for this format.
     */
    public void printHeader() {
    }

    public void println(TMG2022MicromobilityCountRecord c) {
        String line = toString(c);
        out.println(line);
        out.flush();
    }

    // ----------------------------------------------------------------------------------------------------
    public static String toString(TMG2022MicromobilityCountRecord count) {
        StringBuilder result = new StringBuilder(count.MCRI);

        // base station fields
        append(count.STATION.SFIPS, result);
        append(count.STATION.RAI.getId(), result);
        append(count.STATION.SID, result);

        // part
        append(count.TC.getId(), result);
        append(count.HU.getId(), result);
        append(count.AGE.getId(), result);
        append(count.YEAR, result);
        append(count.MONTH, result);
        append(count.DAY, result);
        // The time is printed as the packed HHMM integer with no padding, so 9:05 prints as 905.
        append(count.CST.getAsInt(), result);

        append(count.CI, result);
        append(count.CDRS.getId(), result);

        // value
        append(count.COUNTS, result);

        return result.toString();
    }

    protected static char DELIM = '|';

    public static void append(String value, StringBuilder result) {
        result.append(DELIM);
        // A null string leaves an empty field after the delimiter. A '|' inside a value becomes
        // ':', so the number of fields stays fixed.
        if (value != null)
            result.append(value.replace(DELIM, ':'));
    }

    public static void append(int value, StringBuilder result) {
        result.append(DELIM);
        result.append(value);
    }
}
