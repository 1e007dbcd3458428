/*
 * Writes a grid of ScreenCell averages to a text file as comma-separated rows, opening the writer
 * and always closing it after the rows are written.
 */
package solvedex.tupiai.opencv.flows;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

public class DistancePrinter {
    public DistancePrinter() {
    }
    public void print(ScreenCell[][] pixels, File output) throws FileNotFoundException {
        PrintWriter out = new PrintWriter(output);
        try {
            print(pixels, out);
        } finally {
            out.close();
        }
    }

    /**
     * Walks y in the outer loop and x in the inner one, so pixels is indexed [x][y] and each
     * output line is one y row. Every value gets a trailing comma, the last included. An empty
     * outer array fails on pixels[0].
     */
    private void print(ScreenCell[][] pixels, PrintWriter out) {
        for (int y=0 ; y < pixels[0].length ; y++) {
            StringBuilder line = new StringBuilder();
            for (int x=0 ; x < pixels.length ; x++) {
                line.append(pixels[x][y].getAverage());
                line.append(',');
            }
            out.println(line.toString());
            out.flush();
        }
    }

}
