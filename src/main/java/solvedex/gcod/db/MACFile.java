/*
 * Keeps one text file per MAC, with one line per sighting: a 19-character ISO8601 time, a comma,
 * then the sensor ID. add appends one line per call, and getObservations parses every line back
 * into MACFileODEvent objects that carry this object's MAC. load sorts the parsed events by time
 * and can rewrite the file in that order. Either constructor fixes the file and the MAC, and the
 * second one names the file "<mac>.txt".
 */
package solvedex.gcod.db;

import solvedex.gcod.ODEvent;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.VehicleRec;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MACFile {
	private final long MAC;
	private final File macFile;
	
	/**
	 * @param macFile file named after the MAC, with a 4 character extension (e.g. ".txt")
	 */
	public MACFile(File macFile) {
		this.macFile = macFile;
		// Drops the last four characters of the name, so "123456.txt" gives 123456; a name whose
		// remaining part is not a number throws NumberFormatException.
		this.MAC = Long.parseLong(macFile.getName().substring(0,macFile.getName().length()-4));
	}
	
	
	public MACFile(long mac, File macDir) {
		this.MAC = mac;
		this.macFile = new File(macDir,mac+".txt");
	}

	public void add(String sensorID, VehicleRec rec) throws IOException {
		// Each call opens and closes the file, so repeated adds grow the file without any writer
		// being held open between calls.
		FileWriter fw = new FileWriter(macFile,true); // the 'true' is for append mode
		PrintWriter out = new PrintWriter(fw);
		try {
			out.println(RawFmtUtils.ISO8601_format(rec.getTime())+","+sensorID);
			out.flush();
		} finally {
			out.close();
		}
	}

	private void saveAll(List<? extends ODEvent> events) throws IOException {
		// PrintWriter(File) truncates the file, so this replaces the whole content with the given
		// events.
		PrintWriter out = new PrintWriter(this.macFile);
		try {
			for (ODEvent e:events)
				out.println(RawFmtUtils.ISO8601_format(e.getTime())+","+e.sensorID());
			out.flush();
		} finally {
			out.close();
		}
	}
	
	public List<? extends ODEvent> load(boolean reSaveSortedFile) throws Exception {
		List<MACFileODEvent> result = getObservations();
		if (result.size() == 1)
			return result; // only 1 - always sorted
		// Sorts by time only, through MACFileODEvent.compareTo; Collections.sort is stable, so
		// events with equal times keep their order from the file.
		Collections.sort(result);
		if (reSaveSortedFile)
			saveAll(result); // re-save the sorted list - for efficient running next time.
		return result;
	}
	
	public List<MACFileODEvent> getObservations() throws Exception {
		ArrayList<MACFileODEvent> result = new ArrayList();
		
		// A MAC with no file yet yields an empty list rather than an error.
		if (!this.macFile.exists())
			return result;
		
		BufferedReader reader = new BufferedReader(new FileReader(this.macFile));
		try {
			for (String line=reader.readLine(); line!=null; line=reader.readLine()) {
				long time = RawFmtUtils.ISO8601().parse(line.substring(0,19)).getTime(); // 19 chars = ISO8601 as form: 2013-01-01T01:13:25
				// Takes everything after the comma, so any trailing characters on the line make
				// parseInt throw.
				int stationID = Integer.parseInt(line.substring(20)); // 20 = ISO8601+1 for the comma used in the file
				result.add(new MACFileODEvent(this.MAC, stationID, time));
			}
		} finally {
			reader.close();
		}
		
		return result;
	}
	
	
	/**
	 * Sighting read back from a MAC file, holding the MAC as the object ID and the station as the
	 * sensor ID; the time is stored through ODEvent.setTime.
	 */
	public static class MACFileODEvent extends ODEvent {
		private final long stationID;
		private final long _mac;
		private MACFileODEvent(long mac, long stationID, long time) {
			this._mac = mac;
			this.stationID = stationID;
			super.setTime(time);
		}
		
		@Override
		public long sensorID() {
			return stationID;
		}

		@Override
		public String objectID() {
			return Long.toString(_mac);
		}

		@Override
		public long objectID_AsLong() {
			return _mac;
		}

		/**
		 * Orders by time alone, and returns 0 for equal times even when the stations differ.
		 */
		@Override
		public int compareTo(ODEvent o) {
			if (this.getTime() > o.getTime())
				return 1;
			else if (this.getTime() < o.getTime())
				return -1;
			return 0;
		}
	
	};
}
