/*
 * Prints the length-by-class histogram as comma-separated lines.
 */
package solvedex.matchvehiclesets;

import java.io.PrintStream;

public class LengthByClassFactorsPrinter {

    private final PrintStream out;

    public LengthByClassFactorsPrinter(PrintStream o) {
        this.out = o;
    }

    public void print(LengthByClassFactors factors) {
        // One line per length bin, starting from the shortest, with one count per class in class
        // order; no header line is written.
        for (int l = 0; l < factors.lengthBins; l++) {
            StringBuilder line = new StringBuilder();
            for (int c = 0; c < factors.freq.length; c++) {
                if (line.length() > 0) {
                    line.append(',');
                }
                line.append(factors.freq[c][l]);
            }
            out.println(line.toString());
        }

    }

}
