/*
 * Keeps an on-disk origin–destination travel-time store under one root directory. Loading raw data
 * splits observations per sensor into a temporary folder and rewrites them as per-sensor day
 * files. It then regroups every observation into one file per MAC address and day, and chains each
 * MAC's consecutive sightings into sensor-pair times that an ODTimeMatrix aggregates. Each pair's
 * aggregate is written as a two-channel tally file in an odtimes day folder, which the query
 * methods read back for journey times, raw tallies and day and sensor listings; message events go
 * separately into mevents. init must run first, because every directory field is null until then.
 */
package solvedex.gcod.db.nosql;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.gcod.ODEvent;
import solvedex.gcod.TTJourney;
import solvedex.gcod.db.MACFile;
import solvedex.gcod.db.ODTimeMatrix;
import solvedex.gcod.db.PsODReports;
import solvedex.gcod.io.ODEventSplitSensorWriter;
import solvedex.gcod.io.ODFileDecoder;
import solvedex.gcod.io.ODMessageFileDecoder;
import solvedex.gcod.io.ODMessageFileWriter;
import solvedex.gcod.io.ObservationDebugCounter;
import solvedex.gcod.io.SimpleODEventFileDecoder;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.MACAddress;
import solvedex.traffic.formats.MonitoringEventRec;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TallyRecordsDef;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PsODReportsImpl implements PsODReports {
	private File splitSensorsDir,
                     gcSensorsDir,
	             macDirByDay,
	             odTimes,
                     mEventsDir;

    /**
     * Maps an ordered sensor pair to the channel (1 or 2) that holds its direction in the shared
     * counts file.
     */
    private ForwardsOrBackwards dirChannel;
    /**
     * Shared by every read in this class; the sensor, counts and message files are all loaded
     * through it.
     */
    private final RawTrafficDataFileTXTDecoder decoder;

    public PsODReportsImpl() {
        dirChannel = new ForwardsOrBackwards();
        decoder = new RawTrafficDataFileTXTDecoder();
        decoder.options.setAddBody(true);
    }

    @Override
    public void init(String ODDir) throws Exception {

        File outputD = new File(ODDir);
		// The root must already exist; only the subdirectories below are created here.
		if (! outputD.exists()) throw new Exception(ODDir + " does not exist");

		splitSensorsDir = new File(outputD, "output");
		splitSensorsDir.mkdirs();

                gcSensorsDir = new File(outputD, "splitgeocounts");
		gcSensorsDir.mkdirs();

		macDirByDay = new File(outputD, "mac");
		macDirByDay.mkdirs();
		// Only plain files directly in these folders are removed; the per-day subfolders and their
		// contents survive a re-init.
		clearFilesFromDir(macDirByDay);

		odTimes = new File(outputD, "odtimes");
		odTimes.mkdirs();
		clearFilesFromDir(odTimes);

                mEventsDir = new File(outputD, "mevents");
                mEventsDir.mkdirs();
                clearFilesFromDir(mEventsDir);

    }

   private void clearFilesFromDir(File dir) {
        for (File f: dir.listFiles()) {
            if (f.isFile()) f.delete();
        }
    }

public long loadNewData(ODMessageFileDecoder decoder, File messageFile, ObservationDebugCounter counter)
                throws Exception {
        // Message events go straight into mevents; none of the MAC or travel-time steps below run
        // for them.
        ODMessageFileWriter split = new ODMessageFileWriter(mEventsDir, true);

        decoder.decode(messageFile, split);
        return split.getNumberOfMessages();
    }
public long loadNewData(ODFileDecoder decoder, File rawFile, ObservationDebugCounter counter)
						throws Exception {
        if (splitSensorsDir == null)
            RawFmtUtils.throwException(this, "Directory is not set", "output");
        if (gcSensorsDir == null)
            RawFmtUtils.throwException(this, "Directory is not set", "splitgeocounts");

        // Passing false empties both folders but keeps the folders themselves.
        deleteTree(splitSensorsDir, false);
        deleteTree(gcSensorsDir, false);
		List<Long> DATES = new ArrayList<Long>();

		ODEventSplitSensorWriter split = new ODEventSplitSensorWriter(splitSensorsDir, true, counter);
		long countObservations = 0;

		try {
		    decoder.decode(rawFile, split);
		    countObservations = split.getNumberOfObservations();
		}
		finally {
			// Closed in finally so the per-sensor writer releases its files even when decoding
			// fails.
			split.close();
		}

		counter.reset(10);
		File[] files = splitSensorsDir.listFiles();
		counter.setProgressTarget(files.length);
        for (File csvF : files) {
            final SimpleODEventFileDecoder d = new SimpleODEventFileDecoder();
            RawTrafficData rawData = d.loadGC(csvF);

            // Drops the last four characters, so a file named "42.txt" yields station "42".
            String stationID = csvF.getName().substring(0, csvF.getName().length() - 4);  // Remove ".txt"
            // The target file is named after the day of the first observation only, so one
            // sensor's file is placed under that single day.
            GregorianCalendar gc = RawFmtUtils.trimDay( rawData.getFirstAndLastObservation()[0].getTime());
            RawTrafficDataFilename fn = RawTrafficDataFilename.create(stationID, gc, 0L);

            File file = new File(gcSensorsDir, fn.toString());

            RawTrafficDataFileTXTEncoder.writeData(file, rawData);
            counter.add();
        }
        // The per-sensor files are temporary; only the converted copies in splitgeocounts are
        // kept.
        deleteTree(splitSensorsDir, false);

        boolean deleteSingleObservations = true;
        for (long date: split.getDates()) {
            // Runs once per day seen by the split writer, building that day's MAC files and then
            // its OD time files.
            writeMACFiles(date, true, deleteSingleObservations, counter);
            counter.reset(10000);

            computeODTimeMatrix(date, true, counter);
		}

        return countObservations;
    }
    /**
     * Returns the number of plain files reached. Children are deleted before their parent, because
     * a directory can only be removed once empty. With deleteParent false, f itself is kept while
     * everything beneath it is removed.
     */
    private int deleteTree(File f, boolean deleteParent) {
        int result = 0;

        if (f.isDirectory()) {
            File[] files = f.listFiles();
            for (int i = 0; i < files.length; i++) {
                result += deleteTree(files[i], true);
            }
        }
        else result = 1;

        if (deleteParent) {
            f.delete();
        }

        return result;
    }
	/**
	 * Rebuilds MAC files from every sensor file and not just the given day, because each
	 * observation is placed by its own time. The date only selects which day folder is emptied
	 * first and then sorted.
	 */
	public void writeMACFiles(long date, boolean deleteExisting, boolean deleteSingleObservations, ObservationDebugCounter counter)
							throws Exception {
		counter.reset(10);
		
		if (deleteExisting) {
			counter.action("DELETING MAC FILES " + date);
			File[] files = getMACDir(date, true).listFiles();
			for (File f: files) f.delete();
		}
		
		computeMACFilesFromSensors(counter);
		
		counter.reset(10000);
		
		ODTimeMatrix matrix = new ODTimeMatrix();
		// This sort pass is used only for its deletions; the matrix it fills is discarded.
		int deletedFiles = sortMACFiles(date, counter, matrix, true, deleteSingleObservations);

		counter.action(deletedFiles + " FILES DELETED");	
		counter.end();
	}
	private File getTrafficDayDir(long time, boolean createIfNotExist) {
		// One folder per calendar day, named in ISO date form.
		File result = new File(odTimes, RawFmtUtils.ISO8601_DATEONLY_format(time));
		if (createIfNotExist) result.mkdirs();
		return result;
	}
     private File getEventDayDir(long time, boolean createIfNotExist) {
		File result = new File(mEventsDir, RawFmtUtils.ISO8601_DATEONLY_format(time));
		if (createIfNotExist) result.mkdirs();
		return result;
	}
    private File getODMessagesFile(GregorianCalendar day, long sensorID, boolean createIfNotExist) {
        File dir = getEventDayDir(day.getTimeInMillis(), createIfNotExist);
        // One message file per sensor per day, named through the same filename scheme as the
        // traffic files.
        RawTrafficDataFilename fileName = RawTrafficDataFilename.create(sensorID, day, 0L);
        return new File(dir, fileName.toString());
    }
	private File getODCountsFile(GregorianCalendar day, long fromID, long toID) {
		// The IDs are ordered so both travel directions share one file; for example, 7→3 and 3→7
		// both resolve to "3-7".
		if (fromID > toID) {
			long hold = toID;
			toID = fromID;
			fromID = hold;
		}
		RawTrafficDataFilename fileName = RawTrafficDataFilename.create(fromID + "-" + toID, day, 0L);
		File dayDir = getTrafficDayDir(day.getTimeInMillis(), true);
		return new File(dayDir, fileName.toString());
	}
	public void computeODTimeMatrix(long date, boolean reSaveSortedFile, ObservationDebugCounter counter) throws Exception {
		ODTimeMatrix matrix = new ODTimeMatrix();
		// Here single-sighting MAC files are always deleted, whatever the caller passed to
		// writeMACFiles.
		sortMACFiles(date, counter, matrix, reSaveSortedFile, true);
		
		counter.end();
		counter.reset(1000);
		counter.action("WRITING OD VALUES");
		
		for (ODTimeMatrix.ODAverageTime avgTime: matrix) {
			RawTrafficData rtd = toRawTrafficData(matrix.getDay().getTimeInMillis(), avgTime);
			
			if (rtd.numberOfTallies() > 0) smoothData(rtd);
			
			File f = getODCountsFile(matrix.getDay(), avgTime.fromID, avgTime.toID);
			if (rtd.numberOfTallies() > 0) {
				f.getParentFile().mkdirs();
				RawTrafficDataFileTXTEncoder.writeData(f, rtd);
			}
			else {
				// Delete files without any tallies
				f.delete();
			}
			
			counter.add();
		}
		counter.end();
	}
	private RawTrafficData toRawTrafficData(long startDay, ODTimeMatrix.ODAverageTime avgTime) throws Exception {
	    RawTrafficData rtd = new RawTrafficData();
	        	        
	    // Channel 1 carries fromID→toID times and channel 2 the reverse, matching the "to" labels
	    // set below.
	    rtd.header.S.addChannel(1);
	    rtd.header.S.addChannel(2);
	    
	    rtd.header.T.TD = TallyDurationEnum.m15;
	    
	    // Station labels
            rtd.header.S.SL.addStationLabel(StationLabelElementField.description, 
                    "Between " + avgTime.fromID + " and " + avgTime.toID);
            rtd.header.S.SL.addChannelLabel(1, StationLabelElementField.to, Long.toString(avgTime.toID));
            rtd.header.S.SL.addChannelLabel(2, StationLabelElementField.to, Long.toString(avgTime.fromID));
	    
	    // Tally records
	    rtd.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.motorized);
	    rtd.header.T.TF.addField(NOMINAL_TIME);
	    rtd.header.T.TF.addField("avgtime");
	    rtd.header.T.TF.addField("maxtime");

	    // Each period yields up to two tallies, one per direction; a direction with too few events
	    // is skipped.
	    for (ODTimeMatrix.ODAverageInPeriod e: avgTime.getPeriods()) {	    	
	    	VehicleTallyRec tally = toVehicleTallyRec(1, startDay, e, e.forwards, rtd.header.T);
	    	if (tally != null) rtd.addTally(tally);
	    	
	    	tally = toVehicleTallyRec(2, startDay, e, e.backwards, rtd.header.T);
	    	if (tally != null) rtd.addTally(tally);
	    	
	    }
	    // The station range spans from the start of the day to the time of the last tally added.
	    if (rtd.numberOfTallies() > 0) rtd.header.S.SR.set(startDay, rtd.getLastTally().getTime());
	    return rtd;
	}
	/**
	 * The minimum travel time is stored under this field, and getTravelTime reads it back as the
	 * nominal leg duration.
	 */
	final private String NOMINAL_TIME = "mintime";
	
	private void smoothData(RawTrafficData rtd) {
	    // lastValue is never updated, so no smoothing is applied
	    for (ChannelData d: rtd.header.S.getAllChannels()) {
	        int lastValue = 0;
	        
	        for (VehicleTallyRec tly: rtd.tallies(d.getChannelID())) {
	            if (lastValue > 0) {
                        tly.userdefined.get(NOMINAL_TIME);
                        tly.getTimeActualStart();
	            }
	        }
	    }
	}
	private VehicleTallyRec toVehicleTallyRec(int channelID, long dayMSecs, 
			ODTimeMatrix.ODAverageInPeriod h, ODTimeMatrix.ODAverageInPeriodByDir e, TallyRecordsDef T)
			throws Exception {
		// A direction needs at least two events in the period to produce a tally.
		if (e.countEvents <= 1) return null;
		
		// The tally time is the day start plus whole hours; for example, period24 = 8 gives
		// dayMSecs + 28,800,000 ms (08:00).
		long t = dayMSecs + (h.period24 * 60) * 60 * 1000;
		VehicleTallyRec tally = T.create(channelID, h.period15 + 1, t);
		
		tally.trafficmonitoring.totalMotorized = e.countEvents;
		// Times are stored in whole seconds; for example, minMSecs = 95,500 is stored as 95.
		tally.userdefined.setValue(NOMINAL_TIME, e.minMSecs / 1000L);
		tally.userdefined.setValue("avgtime", e.getAverageMSecs() / 1000L);
		tally.userdefined.setValue("maxtime", e.maxMSecs / 1000L);
		
		return tally;
	}

	private void computeMACFilesFromSensors(final ObservationDebugCounter counter) throws Exception {
		counter.action("COMPUTING MAC FILES FROM SENSORS");
		
		File[] gcSensorFiles = gcSensorsDir.listFiles();
		counter.setProgressTarget(gcSensorFiles.length);
		
		for (File gcF: gcSensorFiles) {
			RawTrafficDataFilename fn = new RawTrafficDataFilename(gcF.getName());
			
			counter.add();
			RawTrafficData rawData = new RawTrafficData();
			// Each MACFile is built fresh from the MAC and the observation's day, and add appends
			// this station's sighting to it.
			decoder.load(gcF, rawData);

            for (VehicleRec rec: rawData.observations()) {
                MACFile mf = getMACFile(rec.mac, rec.getTime());
                mf.add(fn.getStationID(), rec);
            }
		}
		
		counter.end();
	}
	private File getMACDir(long date, boolean mkdir) {
		File result = new File(macDirByDay, 
				RawFmtUtils.ISO8601_DATEONLY_format(date));
		if (mkdir) result.mkdirs();
		return result;
	}
	private MACFile getMACFile(long mac, long date) {
		// Creates the day folder as a side effect, even for a read such as getMAC.
		return new MACFile(mac, getMACDir(date, true));
	}
	private int sortMACFiles(long date, ObservationDebugCounter counter, ODTimeMatrix matrix, boolean reSaveSortedFile, boolean deleteSingleObservations)
            throws Exception {
		counter.action("SORTING EACH MAC FILE " + date);
		
		int deletedFiles = 0;
		// Both sorting and pairing happen per MAC file, so sightings are only paired within one
		// vehicle's day.
		for (File macFile: getMACDir(date, true).listFiles()) {
			MACFile mf = new MACFile(macFile);
			
			List<? extends ODEvent> events = mf.load(reSaveSortedFile);
			
			// A file with a single sighting cannot form a pair. An empty event list is neither
			// deleted nor paired.
			if (events.size() == 1 && deleteSingleObservations) {
				macFile.delete();
				++deletedFiles;
			}
			else {
				// Consecutive sightings form legs; events A, B, C give A→B and B→C, not A→C.
				for (int i = 1; i < events.size(); ++i) {
					ODEvent from = events.get(i-1);
					ODEvent to   = events.get(i  );
					
					matrix.addEvent(from.sensorID(), from.getTime(), to.sensorID(), to.getTime());
				}
			}
			
			counter.add();
		}
		
		return deletedFiles;
	}
	public List<MACFile.MACFileODEvent> getMAC(String MAC_hex, long date) throws Exception {
		MACFile mf =  getMACFile(MACAddress.toLong(MAC_hex), date);
		return mf.getObservations();
	}

	@Override
	public TTJourney getTravelTime(int year, int month, int date, int hour, int minute,
							long[] sensorIDs) {
		GregorianCalendar day = RawFmtUtils.newGregorianCalendar(year, month, date, 0);
		int mins = 60 * hour + minute;
		// The departure time is the start of the day plus minutes; for example, 08:30 gives 510 ×
		// 60,000 = 30,600,000 ms.
		long startTime = day.getTimeInMillis() + mins * 60 * 1000;
		TTJourney result = new TTJourney(startTime, sensorIDs);
		
		long currentJourneyTimeSec = 0;
		
		for (int i = 1; i < sensorIDs.length; ++i) {
			// Each leg is a consecutive pair of sensorIDs, so n IDs give n−1 durations.
			File gcF = getODCountsFile(day, sensorIDs[i-1], sensorIDs[i]);
			
			int sec = 0;
			
			if (gcF.exists()) {
				// Each leg is looked up at the time the traveller reaches it, not at departure.
				// For example, if leg 0 takes 120 s from 08:00, leg 1 is looked up at 08:02.
				long tallyTime = startTime + currentJourneyTimeSec * 1000;
				
				try {
					RawTrafficData rawData = new RawTrafficData();
					decoder.load(gcF, rawData);
					
					int channelID = dirChannel.getChannelID(sensorIDs[i-1], sensorIDs[i]);
					
					for (VehicleTallyRec rec: rawData.tallies(channelID)) {
						if (rec.contains(tallyTime)) {
							Number n = rec.userdefined.get(NOMINAL_TIME);
							sec = n.intValue();
							
							currentJourneyTimeSec += sec;
							break;
						}
					}
				}
				catch (Exception e) {
                                    // Do nothing
                                }
			}
			result.setDuration(i-1, sec);
		}
		
		return result;
	}
	@Override
	public RawTrafficData getRawData(int year, int month, int date, long sensorIDFrom, long sensorIDTo)
			throws Exception {
		GregorianCalendar day = RawFmtUtils.newGregorianCalendar(year, month, date, 0);
		// Either ID order reaches the same file, so both directions come back as its two channels.
		File gcF = getODCountsFile(day, sensorIDFrom, sensorIDTo);
		
		RawTrafficData result = new RawTrafficData();
		decoder.load(gcF, result);
		
		return result;
	}
	/*
	 * 
	 * MESSAGE DATA
	 * 
	 */
	@Override
	public Iterable<MonitoringEventRec> getMonitoringEvents(int year, int month, int date, 
                        long sensorID, Set<String> items)
											throws Exception {
            ArrayList<MonitoringEventRec> result = new ArrayList<MonitoringEventRec>();
            GregorianCalendar day = RawFmtUtils.newGregorianCalendar(year, month, date, 0);

            RawTrafficData messages = new RawTrafficData();
            File mF = getODMessagesFile(day, sensorID, false);
            // A sensor or day without a message file yields an empty list rather than an error.
            if (!mF.exists()) return result;

            decoder.load(mF, messages);

            // A null filter returns every event of the file unfiltered.
            if (items == null) return messages.monitoringevents();

            for (MonitoringEventRec rec: messages.monitoringevents()) {
                if (items.contains(rec.getEventTypeID())) {
                    result.add(rec);
                }
            }

            return result;
	}
        @Override
	public List<Long> getDaysWithTrafficData(int year) throws Exception {
		SimpleDateFormat sdf = RawFmtUtils.ISO8601_DATEONLY();
		
		ArrayList<Long> result = new ArrayList<Long>();
		
		// Every entry name in odtimes that parses as an ISO date contributes that day's start
		// time; other names are skipped silently.
		for (String f: odTimes.list()) {
			try {
				Date d = sdf.parse(f);
				result.add(d.getTime());
			}
			catch (Exception e) { }
		}
		
		return result;
	}
        @Override
	public List<Long> getDaysWithTrafficData(int year, long sensorIDFrom, long sensorIDTo) throws Exception {
		SimpleDateFormat sdf = RawFmtUtils.ISO8601_DATEONLY();
		
		ArrayList<Long> result = new ArrayList<Long>();
		
		for (String f: odTimes.list()) {
			try {
				Date d = sdf.parse(f);
					
				GregorianCalendar day = RawFmtUtils.newGregorianCalendar(d.getTime());
				
				File gcF = getODCountsFile(day, sensorIDFrom, sensorIDTo);
				// A day counts only if this pair's counts file exists in it.
				if (gcF.exists()) result.add(d.getTime());
			}
			catch (Exception e) { }
		}
		
		return result;
	}
        @Override
        public List<Long> getDaysWithEventData(int year) throws Exception {
		SimpleDateFormat sdf = RawFmtUtils.ISO8601_DATEONLY();
		
		ArrayList<Long> result = new ArrayList<Long>();
		
		for (String f: mEventsDir.list()) {
                    long time = sdf.parse(f).getTime();
                    GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(time);
                    // Only days in the requested year are kept; an entry name that does not parse
                    // as a date throws.
                    if (gc.get(GregorianCalendar.YEAR) == year) result.add(time);
                }
		
		return result;
	}

    @Override
    public long[] getAllSensorIDs(boolean countsOrEvents, int year, int month, int date) throws Exception {
        // A year of 0 returns an empty array without touching the disk.
        if (year == 0) return new long[0];
        
        Set<Long> allIDs = (countsOrEvents ? getSensorIDsForTraffic(year, month, date) : getSensorIDsForEvents(year, month, date));
        
        long[] result = new long[allIDs.size()];
                
        int i = 0;
        for (Long sensorID: allIDs) {
            result[i++] = sensorID;
        }
        return result;
    }
    private Set<Long> getSensorIDsForTraffic(int year, int month, int date) throws Exception {
        long time = RawFmtUtils.newGregorianCalendar(year, month, date, 0).getTimeInMillis();
        File dayDir = getTrafficDayDir(time, false);

        File[] gcSensorFiles = dayDir.listFiles();
        if (gcSensorFiles == null) return new HashSet<Long>();

        HashSet<Long> allIDs = new HashSet<Long>();

        for (int i = 0; i < gcSensorFiles.length; ++i) {
            if (gcSensorFiles[i].isFile()) {
                RawTrafficDataFilename fileName = new RawTrafficDataFilename(gcSensorFiles[i].getName());

                int pos = fileName.getStationID().indexOf('-');
                // Counts filenames carry "from-to" station IDs; "3-7" adds 3 and 7, and duplicates
                // across pairs collapse in the set.
                long left = Long.parseLong(fileName.getStationID().substring(0, pos));
                long right = Long.parseLong(fileName.getStationID().substring(pos + 1));

                allIDs.add(left);
                allIDs.add(right);
            }
        }            

        return allIDs;
    }
    private Set<Long> getSensorIDsForEvents(int year, int month, int date) throws Exception {
        HashSet<Long> allIDs = new HashSet<Long>();
        File dir = getEventDayDir(RawFmtUtils.newGregorianCalendar(year, month, date, 0).getTimeInMillis(),
                false);
        if (!dir.exists()) return allIDs;
        
        for (String f: dir.list()) {
            RawTrafficDataFilename fileName = new RawTrafficDataFilename(f);
            // The filename's month is compared with month + 1, so the month argument is one lower
            // than the filename's; an argument of 0 matches a filename month of 1.
            if (fileName.startDateTime[0] == year && fileName.startDateTime[1] == month + 1 && fileName.startDateTime[2] == date) {
                allIDs.add(Long.parseLong(fileName.getStationID()));
            }
        }            
        
        return allIDs;
    }
}
