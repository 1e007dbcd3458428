/*
 * Converts CSV tally files that begin with a fixed "stationid,date,time,..." header into one raw
 * traffic data file per station. convert streams lines into ReceiveLine, which parses each row
 * into a SpeedClassImportRec. ReceiveLine switches CurrentStationFile whenever the station ID
 * changes, and a switch writes out the previous station's data. Rows are merged into 15-minute
 * tallies keyed by channel and time. convertHeader and loadText return null and fetchRawRecords
 * does nothing, so only convert produces output.
 */
package solvedex.gcfreader.extensions.wellalin;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.GenericCountFileFormat;
import solvedex.SolveDexRawFileConverter;
import solvedex.SolveDexRawFileConverterOptions;
import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TallyPartOrder;
import solvedex.traffic.formats.TallyPartOrderEnum;
import solvedex.traffic.formats.TimedObject;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.WKClassificationSystemName;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class CSVTallies_SpeedClassImport implements SolveDexRawFileConverter {

	public boolean canConvert(File file) {
		if (!file.getName().toLowerCase().endsWith("csv"))
			return false;
		
		String firstLine = null;
		try {
			// Only the first line is loaded; an empty file or any read error means the file is not
			// accepted.
			List<String> lines = CopyUtils.loadStrings(file, 1);
			if (lines.size() == 0)
				return false;
			firstLine = lines.get(0);
		} catch (Exception ex) {
			return false;
		}

		// The prefix match is case-sensitive and must cover the eight fixed columns exactly.
		return firstLine.startsWith("stationid,date,time,channelid,dir,lane,vclass,total");
	}


	public GenericCountFileFormat getGenericFormat(File file) {
		return GenericCountFileFormat.delimited;
	}

	@Override
	public SolveDexRawFileConverterOptions createOptions() {
		return new SolveDexRawFileConverterOptions();
	}

	@Override
	public String convert(File input, File dirToWriteData, SolveDexRawFileConverterOptions opts,
			Predicate<Object> checkContinue) throws Exception {

		ReceiveLine splitter = new ReceiveLine(dirToWriteData, checkContinue);
		try {
			CopyUtils.parseStrings(input, splitter);

		} finally {
			// close runs in finally, so the last station's data is written even if parsing stops
			// early.
			splitter.close();
		}
		return null;
	}

	@Override
	public RawTrafficDataHeader convertHeader(File input) throws Exception {
		return null;
	}

	public void fetchRawRecords(File input, Iterable<Long> times, Predicate<TimedObject> outputRaw) throws Exception {
	}

	@Override
	public RawTrafficDataPlusFilename loadText(List<String> lines, SolveDexRawFileConverterOptions options,
			Predicate<Object> shouldContinue) throws Exception {
		return null;
	}
	
	/**
	 * Holds the data for one station at a time. open must run before accept, because rtd and
	 * tallies are created only in open. close writes the data to a file named by rtdName in dir.
	 */
	static class CurrentStationFile implements Consumer<SpeedClassImportRec>, AutoCloseable {
		private RawTrafficData rtd;
		private Map<String,VehicleTallyRec> tallies;
		private RawTrafficDataFilename rtdName = new RawTrafficDataFilename();
		private File dir;
		CurrentStationFile() {
			// The starting name has no station ID, so matchStationID returns false for the first
			// record and forces an open.
			rtdName.setYMD(0, 0, 0);
		}
		
		public void open(File dir, SpeedClassImportRec importRec) throws Exception {
			rtdName = new RawTrafficDataFilename();
			rtdName.setStationID(importRec.stationID);
			// The output file name comes from the station ID and the time of that station's first
			// record.
			rtdName.setStartDate(RawFmtUtils.newGregorianCalendar(importRec.getTime()));
			tallies = new HashMap<String,VehicleTallyRec>();
			rtd = new RawTrafficData();
			rtd.header.S.SI.set(importRec.stationID);
			rtd.header.S.SR.setStartTime(importRec._date);
			rtd.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.motorized);
			rtd.header.T.TD = TallyDurationEnum.m15;
			// Tallies use the austroads94 classification and 5 kph speed bins, with parts ordered
			// TF, TC, TS.
			WKClassificationSystemName._austroads94x.set(rtd.header.T);
			WKClassificationSystemName._5kph.set(rtd.header.T);
			rtd.header.T.TO.set(new TallyPartOrder[] { TallyPartOrderEnum.TF, TallyPartOrderEnum.TC, TallyPartOrderEnum.TS });
			this.dir = dir;
		}
			
		@Override
		public void accept(SpeedClassImportRec importRec) {
			if (!rtd.header.S.hasChannel(importRec.channelID)) {
				rtd.header.S.addChannel(importRec.channelID);
			}

			try {
				// The key uses only channel and timestamp in milliseconds. Rows for channel 1 at
				// 08:15 with vclass 1 and vclass 2 (or different lanes) therefore add into the
				// same tally.
				String key = importRec.channelID+"_"+importRec.getTime();
				VehicleTallyRec tally = tallies.get(key);
				if (tally == null) {
					tally = rtd.header.T.create(importRec.channelID, importRec.getPeriod(), importRec.getHour());
					rtd.addTally(tally);
					tallies.put(key, tally);
				}

				importRec.toTally(tally);
				
			} catch (Exception e) {
				// Wrapped unchecked so it can escape Consumer.accept; ReceiveLine.receive catches
				// it.
				throw new RuntimeException(e);
			}
		}

		@Override
		public void close() throws Exception {
			// rtd is null only before the first open, so a file with no data rows writes nothing.
			if (rtd != null) {
				File f = new File(dir, rtdName.toString());
				RawTrafficDataFileTXTEncoder.writeData(f, rtd);
			}
			// Resetting the name clears the station ID, so the next record never matches and
			// reopens.
			rtdName = new RawTrafficDataFilename();
		}

		public boolean matchStationID(String stationID) {
			if (rtdName.getStationID() == null) return false;
			return rtdName.getStationID().equals(stationID);
		}
	}
	

	static class ReceiveLine implements CopyUtils.OnReadLine, AutoCloseable {
		private File dir;
		private CurrentStationFile currentFile;
		private Predicate<Object> checkContinue;

		ReceiveLine(File d, Predicate<Object> checkContinue) {
			this.dir = d;
			this.checkContinue = checkContinue;
			currentFile = new CurrentStationFile();
		}

		/**
		 * On a station change the previous file is written and the new one opened before
		 * checkContinue is asked. A false answer throws, which receive catches, passes to
		 * checkContinue and turns into a false return.
		 */
		private CurrentStationFile getFile(SpeedClassImportRec importRec) throws Exception {
			if (currentFile.matchStationID(importRec.stationID))
				return currentFile;

			// close the old one
			currentFile.close();
			currentFile.open(dir, importRec);
			// see if we should continue
			boolean shouldContinue = checkContinue.test(importRec.stationID);
			if (!shouldContinue)
				throw new RuntimeException();
			return currentFile;
		}

		public boolean receive(int lineNumber, String line) {
			String[] fields = RawFmtUtils.split(line, ',');
			if (fields.length < 1)
				return false;

			// Any row whose first field is "stationid" in any case is treated as a header and
			// skipped, including repeats mid-file.
			if (fields[0].equalsIgnoreCase("stationid"))
				return true;

			try {
				SpeedClassImportRec importRec = new SpeedClassImportRec();
				importRec.fromCSV(fields);

				CurrentStationFile pw = getFile(importRec);
				pw.accept(importRec);

				return true;
			} catch (Exception ex) {
				// Parse failures, such as a non-numeric field or a row too short for the speed
				// columns, are reported to checkContinue, whose answer is ignored here.
				checkContinue.test(ex);
			}

			return false;
		}

		@Override
		public void close() throws Exception {
			currentFile.close();
		}
	}
	
	/**
	 * One parsed CSV row. Fields are read in column order: eight fixed columns, then one per speed
	 * bin, then the above-range count.
	 */
	static class SpeedClassImportRec implements TimedObject {

		public String stationID;
		public String date;
		public String time;
		int _minutes;
		private long _hourTime;
		private long _date;
		private long _dateandtime;

		@Override
		public long getTime() {
			return _dateandtime;
		}
		
		public long getHour() {
			return _hourTime;
		}
		
		/**
		 * Maps the row's minute within the hour to its 15-minute sub-period.
		 */
		public int getPeriod() {
			return TallyDurationEnum.m15.getHourlySubPeriod(_minutes);
		}
		
		public int channelID;
		public int dir;
		public int lane;
		public int vclass;
		public int total;
		/**
		 * Adds the row's total to totalMotorized. Each speed-bin count is added both to the
		 * vehicle-type counts for this row's vclass and to the matching speed bin.
		 */
		public void toTally(VehicleTallyRec result) {
			result.trafficmonitoring.totalMotorized+=total;
			
			for(int s=0;s<speeds.length;s++) {
				result.countsVehType.add(vclass,  speeds[s]);
				result.countsSpeed[s] += speeds[s];
			}
			
		}

		/**
		 * This length sets how many speed columns each row must have; a row needs speeds.length +
		 * 9 fields in all.
		 */
		public final int[] speeds = new int[WKClassificationSystemName._5kph.getHighIndex() - 1];
		public int speedsAbove;

		private void fromCSV(String[] fields) throws Exception {
			int i = 0;

			stationID = fields[i++];
			date = fields[i++];
			time = fields[i++];
			channelID = Integer.parseInt(fields[i++]);
			dir = Integer.parseInt(fields[i++]);
			lane = Integer.parseInt(fields[i++]);
			vclass = Integer.parseInt(fields[i++]);
			total = Integer.parseInt(fields[i++]);
			
			for(int c=0;c<speeds.length;c++) {
				speeds[c] = Integer.parseInt(fields[i++]);
			}
			speedsAbove = Integer.parseInt(fields[i++]);
			
						
			// calculate the time
			_date = RawFmtUtils.ISO8601_DATEONLY().parse(date).getTime();
			long _timeportion = RawFmtUtils.ISO8601_TIMEONLY().parse(time).getTime();
			
			// The full timestamp is the date-only value plus the time-only value. The hour start
			// and the minute derived from it drive getHour and getPeriod.
			_dateandtime = _date + _timeportion;
			
			_hourTime = RawFmtUtils.trimHour(_dateandtime).getTimeInMillis();
			_minutes = RawFmtUtils.getMinute(_dateandtime);
		}
	}
	
}
