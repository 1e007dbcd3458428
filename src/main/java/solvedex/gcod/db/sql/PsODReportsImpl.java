/*
 * Region-bound report queries for the SQL store. Every query here returns null, whatever its
 * arguments, and init does nothing. Callers therefore get null for travel times, raw data,
 * monitoring events, lists of days and arrays of sensor IDs.
 */
package solvedex.gcod.db.sql;

import solvedex.gcod.TTJourney;
import solvedex.gcod.db.PsODReports;
import solvedex.traffic.formats.MonitoringEventRec;
import solvedex.traffic.formats.RawTrafficData;

import java.util.List;
import java.util.Set;

public class PsODReportsImpl extends PsODImpl implements PsODReports {
	/**
	 * The database reference goes to PsODImpl, which keeps only the region code.
	 */
	public PsODReportsImpl(ODSQLDatabase odsqlDatabase, String regionCode) {
		super(odsqlDatabase, regionCode);
	}
	@Override
	public void init(String ODDir) throws Exception {
	}

	@Override
	public TTJourney getTravelTime(int year, int month, int day, int hour, int minute, long[] sensorIDs) {
		return null;
	}

	@Override
	public RawTrafficData getRawData(int year, int month, int date, long sensorIDFrom, long sensorIDTo) throws Exception {
		return null;
	}

	@Override
	public Iterable<MonitoringEventRec> getMonitoringEvents(int year, int month, int date, long sensorID, Set<String> eventTypes) throws Exception {
		return null;
	}

	@Override
	public List<Long> getDaysWithTrafficData(int year) throws Exception {
		return null;
	}

	@Override
	public List<Long> getDaysWithEventData(int year) throws Exception {
		return null;
	}

	@Override
	public List<Long> getDaysWithTrafficData(int year, long sensorIDFrom, long sensorIDTo) throws Exception {
		return null;
	}

	@Override
	public long[] getAllSensorIDs(boolean countsOrEvents, int year, int month, int date) throws Exception {
		return null;
	}
}
