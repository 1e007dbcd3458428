package solvedex.tupiai.trajectory;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.function.Predicate;

/**
 * A predicate as implemented will attempt to print all objects given
 * it. If setPrintCondition is used to set a more specific predicate, then
 * this class will limit its output based on the condition given.
 * 
 *
 */
public class TrajectoryPrinter implements Predicate<DetectedObjectPlusAnalysis>, AutoCloseable {
	final File f;
	final char DELIM;
	final DecimalFormat df3 = new DecimalFormat("0.000");
	
	protected Predicate<DetectedObjectPlusAnalysis> printCondition = null;

	public TrajectoryPrinter( File f ) {
		this.f = f;
		DELIM = ',';
	}
		
	public void setPrintCondition( Predicate<DetectedObjectPlusAnalysis> p ) {
		printCondition = p;
	}
	
	private boolean append( DetectedObjectPlusAnalysis t ) throws IOException {
		// With no condition set, every object is printed.
		if( printCondition != null && !printCondition.test(t) )
			return false;
		// The file is opened in append mode and closed for every record, so lines add to what is
		// already there and nothing stays open between calls.
		PrintWriter out = new PrintWriter(	new FileWriter(f,true) );
		try {
			out.println( toString(t) );
		} 
		finally { out.close(); }
		return true;
	}
	
	@Override
	public boolean test( DetectedObjectPlusAnalysis t ) {
		// Write errors are swallowed and true is always returned, so a caller iterating with this
		// predicate never stops early.
		try { append( t ); }
		catch( Exception e) {}
		return true;
	}
	
	private String toString( DetectedObjectPlusAnalysis t ) {
		return t.toString();
	}

	/**
	 * Does nothing because no stream is held between writes.
	 */
	@Override
	public void close() throws Exception {}
}
