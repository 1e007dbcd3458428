/*
 * Groups the stations that one vehicle surveyed on one date, keeping each station with its parsed
 * survey sequence ID so the group can be ordered and listed. The vehicle ID is stored upper-cased
 * and compared the same way. The group's date comes from the first ID in the list, so getDate,
 * toString and both matchesDate methods need at least one addID call first.
 * StationSurveySequenceID pairs a station with its ClientIdentifiers and exposes numeric values
 * parsed from them, with 0 as the fallback.
 */
package solvedex.domod;

import solvedex.fieldteam.surveys.SurveySequenceID;
import solvedex.formats.units.EnumSpeedUnit;
import solvedex.gcfreader.extensions.wellalin.ClientIdentifiers;
import solvedex.gcfreader.extensions.wellalin.NumberOfCountersAtStation;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.SpeedLimit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StationSurveySequence implements Comparable<StationSurveySequence> {
	public final String vehicleID;
	private final List<StationSurveySequenceID> IDs = new ArrayList<>();

	protected StationSurveySequence(String vehID) {
		this.vehicleID = vehID.toUpperCase();
	}

	/**
	 * Places each station ID at index sequenceInDay - 1 of an array sized by the largest
	 * sequenceInDay, so sequences 1 and 3 give a length-3 array whose middle slot stays null; a
	 * sequence value below 1 falls outside the array.
	 */
	public String[] toStationIDs() {
		int maxID = 0;
		for (StationSurveySequenceID i : this.IDs) {
			if (i.sequenceID.sequenceInDay > maxID) {
				maxID = i.sequenceID.sequenceInDay;
			}
		}

		String[] result = new String[maxID];
		for (StationSurveySequenceID i : this.IDs) {
			result[i.sequenceID.sequenceInDay - 1] = i.getStationID();
		}

		return result;
	}

	/**
	 * Uses insertion order until getIDs sorts the list in place; after that it returns the lowest
	 * sequence ID.
	 */
	private SurveySequenceID getFirstID() {
		return this.IDs.get(0).sequenceID;
	}

	public StationSurveySequenceID addID(
		RawTrafficDataStation stn) throws Exception {
		StationSurveySequenceID s = new StationSurveySequenceID(stn);
		this.IDs.add(s);
		return s;
	}

	public boolean matchesDate(String vehID, SurveySequenceID s) {
		return this.vehicleID.equals(vehID.toUpperCase()) &&
			getFirstID().equalsDate(s);
	}

	public boolean matchesDate(String vehID, long date) {
		return this.vehicleID.equals(vehID.toUpperCase()) &&
			getFirstID().equalsTime(date);
	}

	public long getDate() {
		return getFirstID().getTime();
	}

	public String toString() {
		return toString(this.vehicleID, getFirstID());
	}

	/**
	 * Builds the "VEHICLE|date" key that StationsWithSequence also uses to find the group for a
	 * station.
	 */
	public static String toString(
		String vehIDUppercase, SurveySequenceID s
	) {
		return vehIDUppercase + "|" + s.getDateStr();
	}

	/**
	 * Sorts earlier dates first, then vehicle IDs in string order.
	 */
	public int compareTo(StationSurveySequence o) {
		int a = Long.compare(this.getDate(), o.getDate());
		if (a != 0) {
			return a;
		}
		return this.vehicleID.compareTo(o.vehicleID);
	}


	/**
	 * Sorts the internal list in place by sequence ID and returns that list, not a copy.
	 */
	public List<StationSurveySequenceID> getIDs() {
		Collections.sort(this.IDs);
		return this.IDs;
	}

	public List<RawTrafficDataStation> getStations() {
		ArrayList<RawTrafficDataStation> result = new ArrayList<>();
		for (StationSurveySequenceID sID : this.getIDs()) {
			result.add(sID.station);
		}
		return result;
	}

	public static StationSurveySequenceID createStationSurveySequenceID(RawTrafficDataStation stn) throws Exception {
		return new StationSurveySequenceID(stn);
	}

	public static class StationSurveySequenceID implements Comparable<StationSurveySequenceID> {
		public final SurveySequenceID sequenceID;
		public final RawTrafficDataStation station;
		private final ClientIdentifiers clientIDs;

		/**
		 * Throws when the client identifiers or the survey sequence ID cannot be built from the
		 * station, and in that case addID adds nothing.
		 */
		private StationSurveySequenceID(RawTrafficDataStation stn) throws Exception {
			this.station = stn;
			this.clientIDs = new ClientIdentifiers(this.station);
			this.sequenceID = new SurveySequenceID(this.clientIDs.getSurveySequenceID());
		}

		@Override
		public int compareTo(StationSurveySequenceID o) {
			return this.sequenceID.compareTo(o.sequenceID);
		}

		public String getStationID() {
			return this.station.SI.getValue();
		}

		/**
		 * A survey ID that is missing or cannot be parsed yields 0; getTMPID uses the same
		 * fallback.
		 */
		public long getSurveyID() {
			try {
				return Long.parseLong(this.clientIDs.getSurveyID());
			} catch (Exception e) {
				return 0L;
			}
		}

		public int getNumberOfCounters() {
			return NumberOfCountersAtStation.get(this.station);
		}

		public int getTMPID() {
			try {
				return Integer.parseInt(this.clientIDs.getTMPID());
			} catch (Exception e) {
				return 0;
			}
		}

		public double getSpeedLimitKph() {
			SpeedLimit sl = new SpeedLimit(this.station, EnumSpeedUnit.kph);
			return sl.getNominalLimitKph();
		}
	}
}
