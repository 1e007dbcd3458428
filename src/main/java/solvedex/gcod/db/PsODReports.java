/*
 * Read queries over stored traffic data: travel times for a range of dates, a time-of-day window
 * and a day of week over a list of sensors; raw data and monitoring events by region and date
 * range; the days that have traffic or event data; and the known sensor IDs. Dates are passed as
 * YYYYMMDD ints and times of day as HHMM ints.
 */
package solvedex.gcod.db;

import solvedex.gcod.TTJourney;
import solvedex.traffic.formats.MonitoringEventRec;
import solvedex.traffic.formats.RawTrafficData;

import java.util.List;
import java.util.Set;

public interface PsODReports {

	public void init(String dataDir) throws Exception;
	
	public TTJourney getTravelTime(int startYYYYMMDD, int endYYYYMMDD, int startHHMM, int endHHMM, int dayOfWeek, long[] sensorIDs);

	public RawTrafficData getRawData(int regionID, int startYYYYMMDD, int endYYYYMMDD, long fromTimeMSec, long toTimeMSec) throws Exception;

	public Iterable<MonitoringEventRec> getMonitoringEvents(int regionID, int startYYYYMMDD, int endYYYYMMDD, long fromTimeMSec, final Set<String> sensor_id_s) throws Exception;

	public List<Long> getDaysWithTrafficData(int regionID) throws Exception;

	public List<Long> getDaysWithEventData(int regionID) throws Exception;

	public List<Long> getDaysWithTrafficData(int year, final long fromTimeMSec, final long toTimeMSec) throws Exception;
	
	/**
	 * The boolean selects sensors that have traffic data when true, and sensors that have incident
	 * data when false.
	 */
	public long[] getAllSensorIDs(boolean lookForTraffic_else_incidents, int regionID, int startYYYYMMDD, int endYYYYMMDD) throws Exception;
}
