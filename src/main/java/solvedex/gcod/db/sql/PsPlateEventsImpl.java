/*
 * Plate event queries for the SQL store. countPlates returns 0 and each list query returns a new,
 * empty ArrayList, so results hold no plates or events but the caller may add to them.
 */
package solvedex.gcod.db.sql;

import solvedex.gcod.LicensePlateEvent;
import solvedex.gcod.db.PsPlateEvents;

import java.util.ArrayList;
import java.util.List;

public class PsPlateEventsImpl extends PsODImpl implements PsPlateEvents {

	public PsPlateEventsImpl(ODSQLDatabase odsqlDatabase) {
		// Built with a null region code, because each query takes its region ID as an argument.
		super(odsqlDatabase, null);
	}

	@Override
	public int countPlates(String regionID) {
		return 0;
	}

	@Override
	public List<LicensePlateEvent> getEvents(String regionID, String plateNumber) throws Exception {
		List<LicensePlateEvent> result = new ArrayList<>();
		return result;
	}

	@Override
	public List<String> getPlatesStartingWith(String regionID, String plateNumber) throws Exception {
		List<String> result = new ArrayList<>();
		return result;
	}

	@Override
	public List<String> getPlatesEndingWith(String regionID, String plateNumber) throws Exception {
		List<String> result = new ArrayList<>();
		return result;
	}

	@Override
	public List<String> getAllPlates(String regionID, int max) throws Exception {
		List<String> result = new ArrayList<>();
		return result;
	}
}
