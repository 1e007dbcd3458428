/*
 * Acts as a Predicate only to collect the stations it is given: test always returns false, so
 * filtering with it keeps nothing, while every station is recorded. Stations with a vehicle ID and
 * a dated survey sequence ID are grouped into StationSurveySequence objects keyed by vehicle and
 * date, and each vehicle's dates are collected; stations without these are listed as unscheduled.
 * The query methods then read these collections and look groups up by vehicle ID and date.
 */
package solvedex.domod;

import solvedex.fieldteam.surveys.SurveySequenceID;
import solvedex.gcfreader.extensions.wellalin.ClientIdentifiers;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.StationLabelElementField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * 
 * Group stations by survey sequence
 * 
 * 
 * USAGE:
 * Call test for each station. Returns false and records data:
 * Call getAllStations if you want to print out all stations that came in
 * Call getUnscheduledStations if you want to print out a list of unscheduled
 *   stations
 * 
 *
 */
public class StationsWithSequence implements Predicate<RawTrafficDataPlusFilenameAndTags> {

	
	public boolean test(RawTrafficDataPlusFilenameAndTags t) {
		// Every station is recorded before any check, so getAllStations also includes stations
		// that are later rejected.
		allStations.add(t.header().S);
		String vehicleID = t.header().S.ST;
		if (vehicleID == null) {
			unscheduledStations.add(t.header().S);
			return false;
		}

		// Upper-cased so that grouping and the date map ignore the case of the vehicle ID.
		vehicleID = vehicleID.toUpperCase();

		// Any exception in this block is swallowed; a station whose identifiers cannot be built
		// then stays in allStations only, neither grouped nor unscheduled.
		try {
			ClientIdentifiers clientIDs = new ClientIdentifiers(t.header().S);
			if (clientIDs.getSurveySequenceID() == null) {
				unscheduledStations.add(t.header().S);
				return false;
			}

			SurveySequenceID sid = new SurveySequenceID(clientIDs.getSurveySequenceID());
			if (sid.hasDate() == false) {
				unscheduledStations.add(t.header().S);
				return false;
			}

			// Stations from the same vehicle on the same date share this key, so they land in one
			// group.
			String key = StationSurveySequence.toString(vehicleID, sid);
			StationSurveySequence ssid = sequences.get(key);
			if (ssid == null) {
				ssid = new StationSurveySequence(vehicleID);
				sequences.put(key, ssid);
			}

			ssid.addID(t.header().S);

			// Stores the group's date per vehicle, so a vehicle surveyed on two days has two
			// entries.
			HashSet<Long> datesForVehicle = vehicleID_Dates.get(vehicleID);
			if (datesForVehicle == null) {
				datesForVehicle = new HashSet<>();
				vehicleID_Dates.put(ssid.vehicleID, datesForVehicle);
			}
			datesForVehicle.add(ssid.getDate());

			if (sequences.containsKey(ssid.toString())) {
				// Just want the first file got a row
				return false;
			}
			sequences.put(ssid.toString(), ssid);
		} catch (Exception ignore) {

		}
		return false;
	}

	public List<RawTrafficDataStation> getAllStations() {
		ArrayList<RawTrafficDataStation> result = new ArrayList<>();
		result.addAll(this.allStations);
		return result;
	}

	/**
	 * A null groupName returns all unscheduled stations; otherwise only stations whose groupname
	 * label matches, ignoring case, are returned, so stations without a group label are left out.
	 */
	public List<RawTrafficDataStation> getUnscheduledStations(String groupName) {
		ArrayList<RawTrafficDataStation> result = new ArrayList<>();
		if (groupName == null) {
			result.addAll(this.unscheduledStations);
		} else {
			for (RawTrafficDataStation ts : this.unscheduledStations) {
				String group = ts.SL.getStationLabel(StationLabelElementField.groupname);
				if (group != null && group.equalsIgnoreCase(groupName)) {
					result.add(ts);
				}
			}
		}

		return result;
	}

	public List<RawTrafficDataStation> toStations(String vehicleID,
												  SurveySequenceID sequence) {
		return toStations(vehicleID, sequence.getTime());
	}

	/**
	 * Returns an empty list, not null, when no group matches.
	 */
	public List<RawTrafficDataStation> toStations(String vehicleID, long date) {
		ArrayList<RawTrafficDataStation> result = new ArrayList<>();

		StationSurveySequence seq = getStationSurveySequence(vehicleID, date);
		if (seq != null) {
			result.addAll(seq.getStations());
		}

		return result;
	}

	/**
	 * Returns the live key set of upper-cased vehicle IDs.
	 */
	public Set<String> getVehicleIDs() {
		return vehicleID_Dates.keySet();
	}

	/**
	 * Returns an ascending sorted copy of the vehicle's dates; an unknown vehicle gives an empty
	 * list.
	 */
	public Collection<Long> getDates(String vehicleID) {
		ArrayList<Long> result = new ArrayList<>();
		Set<Long> dates = vehicleID_Dates.get(vehicleID.toUpperCase());
		if (dates != null) {
			result.addAll(dates);
		}

		Collections.sort(result);
		return result;
	}

	/**
	* Returns null if none found
	*/
	public StationSurveySequence getStationSurveySequence(String vehicleID,
														   SurveySequenceID sequence) {
		return getStationSurveySequence(vehicleID, sequence.getTime());
	}

	/**
	* Returns null if none found
	*/
	public StationSurveySequence getStationSurveySequence(String vehicleID,
														   long date) {
		// Scans every group in turn; matchesDate upper-cases vehicleID, so the lookup ignores
		// case.
		for (StationSurveySequence s : this.sequences.values()) {
			if (s.matchesDate(vehicleID, date)) {
				return s;
			}
		}
		return null;
	}

	private final HashMap<String, HashSet<Long>> vehicleID_Dates = new HashMap<>();
	private final HashMap<String, StationSurveySequence> sequences = new HashMap<>();
	private final List<RawTrafficDataStation> allStations = new ArrayList<>();
	private final List<RawTrafficDataStation> unscheduledStations = new ArrayList<>();
}
