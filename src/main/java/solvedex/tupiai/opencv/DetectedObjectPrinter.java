/*
 * Appends each DetectedObject as one comma-delimited line in the 17-column layout that
 * DetectedObjectDecoder.decode reads back. Every accept opens, appends to and closes the file, and
 * failures are stored in lastError instead of being thrown.
 */
package solvedex.tupiai.opencv;

import solvedex.traffic.formats.XYArea;
import solvedex.traffic.formats.operators.DelimitedLineBuilder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.function.Consumer;

/**
 * Write detected objects to a file
 * 
 * The column number is actually position dependent - and only for most of the common data
 * 
 */
public class DetectedObjectPrinter implements Consumer<DetectedObject>  {
	final File f;
	final char DELIM;
	
	DecimalFormat df3 = new DecimalFormat("0.000");
	public Exception lastError;
	
	public DetectedObjectPrinter(File lF) { f = lF; f.getParentFile().mkdirs(); DELIM = ','; }

	private void append(DetectedObject t) throws IOException {
        // Opening with append set to true keeps earlier lines. The file is reopened for every
        // record.
        final PrintWriter out = new PrintWriter(new FileWriter(f, true));
        try {
            out.println(toString(t));
        } finally {
            out.close();
        }
	}

	@Override
	public void accept(DetectedObject t) {
		try {
			this.append(t);
		} catch (Exception eDoNothing) { 
			// Only the latest failure is kept, and a later successful write does not clear it.
			lastError = eDoNothing;
		}
	}
	private String toString(DetectedObject t) {
		XYArea rect = t.getArea();
		DelimitedLineBuilder.ConsumerWithLength result = DelimitedLineBuilder.createCountedFrom(DELIM);
		//0
		result.accept(Long.toString(t.ID));
		//1
		result.accept(Long.toString(t.frameID));
		//2
		result.accept(Long.toString(t.getTime()));
		//3-6
		result.accept(Integer.toString((int)rect.x));
		// Coordinates are cast to int, which truncates them, so 12.9 is written as 12.
		result.accept(Integer.toString((int)rect.y));
		result.accept(Integer.toString((int)rect.width));
		result.accept(Integer.toString((int)rect.height));
		//7
		result.accept(Integer.toString(t.classIndex));
		//8
		result.accept(df3.format(t.confidence));
		// Other rule confidences
		for (int i =0; i<8; i++) {
			// Zero is written as "0" and other values with three decimals, so 0.25 is written as
			// "0.250".
			result.accept(t.otherRuleConfidences[i] != 0 ? df3.format(t.otherRuleConfidences[i]) : "0");
		}
		return result.toString();
	}
}
