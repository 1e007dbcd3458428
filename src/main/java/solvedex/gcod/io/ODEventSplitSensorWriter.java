/*
 * Encodes each incoming event with SimpleODEventFileDecoder.encode. Writers are opened up front by
 * init or, when autoOpen is set, on the first event from an unknown sensor. Events for a sensor
 * with no writer are only counted. Every event also goes to the debug counter, and its day start
 * is added to a set of dates. close must be called to flush and close every file and to end the
 * debug counter.
 */
package solvedex.gcod.io;

import solvedex.gcod.ODEvent;
import solvedex.gcod.ODEventReceiver;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

/**
 * A class that receives ODEvents and writes them to different files based on the sensorID of the event.
 */
public class ODEventSplitSensorWriter implements ODEventReceiver, Closeable {
	/**
	 * Keyed by sensor ID; each writer writes to the file sensorID + ".csv" in the output
	 * directory.
	 */
	private final HashMap<Long, ODEventWriter> printWriters = new HashMap<>();
	private int countMissingWriters;
	private final ObservationDebugCounter debug;
	/**
	 * Start-of-day milliseconds from RawFmtUtils.trimDay, one entry for each distinct day.
	 */
	private HashSet<Long> dates = new HashSet<>();
	private final boolean autoOpen;
	private final File outputDir;

	/**
	 * @param outputDir where to put the csv files
	 * @param autoOpen  should we open writers automatically for unknown sensors?
	 * @param counter   counts received observations and reports errors
	 */
	public ODEventSplitSensorWriter(File outputDir, boolean autoOpen, ObservationDebugCounter counter) {
		this.outputDir = outputDir;
		this.autoOpen = autoOpen;
		this.debug = counter;
	}

	public void init(Iterable<Long> sensorIDs) throws FileNotFoundException {
		for (long sensorID : sensorIDs)
			openPW(sensorID);
	}

	private ODEventWriter openPW(long sensorID) throws FileNotFoundException {
		// A PrintWriter on a File creates or truncates it, so opening a sensor again discards its
		// earlier output.
		PrintWriter out = new PrintWriter(new File(outputDir, sensorID + ".csv"));
		ODEventWriter result = new ODEventWriter(out, 30);
		printWriters.put(sensorID, result);
		return result;
	}

	public int countObservationsWithNoWriter() {
		return countMissingWriters;
	}

	public Collection<Long> getDates() {
		return dates;
	}

	@Override
	public boolean receive(ODEvent event) throws Exception {
		debug.add();
		ODEventWriter pw = printWriters.get(event.sensorID());
		if (pw == null && autoOpen) {
			pw = openPW(event.sensorID());
		}
		// The day is recorded even when the event has no writer, so dates also cover events that
		// were only counted.
		dates.add(RawFmtUtils.trimDay(event.getTime()).getTimeInMillis());
		if (pw != null)
			pw.println(SimpleODEventFileDecoder.encode(event));
		else
			countMissingWriters++;
		// Returns true for every event, including ones without a writer.
		return true;
	}

	@Override
	public boolean error(Object e) throws InterruptedException {
		// Reports the error through the debug counter and still returns true.
		debug.printError(e);
		return true;
	}

	@Override
	public void close() throws IOException {
		for (ODEventWriter pw : printWriters.values()) {
			pw.close();
		}
		debug.end();
	}

	public int getNumberOfObservations() {
		return debug.countObservations();
	}

	static class ODEventWriter implements AutoCloseable {
		private final PrintWriter pw;
		final int flushEvery;
		private int flushes = 0;
		private int linesSinceLastFlush;

		public ODEventWriter(PrintWriter pws, int flushEvery) {
			this.pw = pws;
			this.flushEvery = flushEvery;
		}

		/**
		 * Flushes on every flushEvery-th line, so with 30 the 30th, 60th and 90th lines trigger a
		 * flush. Lines after the last multiple stay buffered until close.
		 */
		public void println(String encode) {
			linesSinceLastFlush++;
			pw.println(encode);
			if (linesSinceLastFlush == flushEvery) {
				flush();
			}
		}

		public void flush() {
			pw.flush();
			linesSinceLastFlush = 0;
			flushes++;
		}

		@Override
		public void close() throws IOException {
			pw.flush();
			pw.close();
		}

	}
}
