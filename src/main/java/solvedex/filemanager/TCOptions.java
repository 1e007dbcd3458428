/*
 * Keeps the list of classification-system choices offered to the user and maps strings and
 * ClassifiedVehTypeDef values back onto entries of that list. The constructor fills allTCs once:
 * the shared noSelection entry comes first, then one WKTCRecord for each well-known system with a
 * positive WKID. The getFrom methods search that list first and fall back to new
 * UserDefinedTCRecord objects, which are never added to it. Every record can write itself into a
 * TallyRecordsDef through assignTo, so callers pick a record and then apply it.
 */
package solvedex.filemanager;

import solvedex.traffic.formats.ClassifiedVehTypeDef;
import solvedex.traffic.formats.EnumHeaderRecords;
import solvedex.traffic.formats.IdDesc;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.TallyRecordsDef;
import solvedex.traffic.formats.WKClassificationSystemName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TCOptions {

	/**
	 * Builds the list of selectable classification systems: the "no selection"
	 * entry followed by every well-known system that relates to TC records.
	 */
	public TCOptions() {
		super();
		
		// Field initializers run before this body, so noSelection and allTCs already exist here;
		// adding noSelection first makes the empty choice the first entry shown.
		allTCs.add(this.noSelection);
		
		for (WKClassificationSystemName wk : WKClassificationSystemName.getRelatesTo(EnumHeaderRecords.TC)) {
			// Entries whose WKID is zero or negative are skipped, so every listed well-known
			// record has a positive ID, unlike user-defined records, which report -1.
			if (wk.WKID > 0) {
				TCRecord record = new WKTCRecord(wk);
				allTCs.add(record);
			}
		}
		
	}

	/**
	 * A null name gives the shared noSelection entry. A name that fromName accepts gives a fresh
	 * WKTCRecord, and any exception turns it into a user-defined system with highest class ID 0.
	 * The result is not added to allTCs.
	 */
	public TCRecord createTCRecord(String newTCStr) {
		if (newTCStr == null) {
			return noSelection;
		} else {
			try {
				WKClassificationSystemName newTC = WKClassificationSystemName.fromName(newTCStr);
				return new WKTCRecord(newTC);
			} catch (Exception e) {
				return new UserDefinedTCRecord(newTCStr, 0);
			}
		}
	}

	/**
	 * Returns the list entry whose ID equals WKID.WKID. If WKID is null or no entry matches, a
	 * definition that is not recording maps to noSelection, and a recording one is stored by
	 * reference in a UserDefinedTCRecord.
	 */
	public TCRecord getFrom(ClassifiedVehTypeDef TC) {
		if (TC.WKID != null) {
			for (TCRecord tc : allTCs) {
				if (tc.getID() == TC.WKID.WKID) {
					return tc;
				}
			}
		}

		if (! TC.isRecording()) {
			return noSelection;
		}
		return new UserDefinedTCRecord(TC);

	}

	/**
	 * Matches each entry's toString case-insensitively, so "abc" finds a system named "ABC". An
	 * unmatched name becomes a user-defined record that carries currentTCMax as its highest class
	 * ID.
	 */
	public TCRecord getFrom(String currentTCValue, int currentTCMax) {
		if (currentTCValue == null) {
			return noSelection;
		}
		for (TCRecord tc : allTCs) {
			if (currentTCValue.equalsIgnoreCase(tc.toString())) {
				return tc;
			}
		}
		return new UserDefinedTCRecord(currentTCValue, currentTCMax);
	}
	
	private final NotSelectedTCRecord noSelection = new NotSelectedTCRecord();

	private final List<TCRecord> allTCs = new ArrayList<>();

	/**
	 * getID gives the numeric well-known ID, or -1 for user-defined records; assignTo writes the
	 * choice into a TallyRecordsDef; matches compares a name case-insensitively.
	 */
	public interface TCRecord extends IdDesc {

		long getID();

		void assignTo(TallyRecordsDef result);

		boolean matches(String name);

		ClassifiedVehTypeDef getTC();
		
	}

	

	/**
	 * A well-known classification system.
	 */
	static class WKTCRecord implements TCRecord {
		
		private final WKClassificationSystemName wk;

		private WKTCRecord(WKClassificationSystemName wk) {
			this.wk = wk;
		}

		@Override
		public String getId() {
			return wk.getName();
		}

		@Override
		public String getDescription() {
			return wk.getName();
		}

		@Override
		public String toString() {
			return wk.getName();
		}

		@Override
		public long getID() {
			return wk.WKID;
		}

		/**
		 * Builds a throwaway RawTrafficDataHeader, lets wk.set fill header.T and returns
		 * header.T.TC, so each call yields a new definition object.
		 */
		@Override
		public ClassifiedVehTypeDef getTC() {
			RawTrafficDataHeader header = new RawTrafficDataHeader();
			wk.set(header.T);
			return header.T.TC;
		}

		@Override
		public boolean equals(Object other) {
			// Equal only to another WKTCRecord holding the very same enum constant, compared by
			// identity.
			if (! (other instanceof TCRecord)) {
				return false;
			}
			if (other instanceof TCOptions.WKTCRecord) {
				TCOptions.WKTCRecord o = (TCOptions.WKTCRecord) other; 
				return wk == o.wk;
			}
			return false;
		}

		@Override
		public void assignTo(TallyRecordsDef result) {
			wk.set(result);
		}

		@Override
		public boolean matches(String name) {
			return wk.getName().equalsIgnoreCase(name);
		}
		
	}

	static class UserDefinedTCRecord implements TCRecord {
		private final ClassifiedVehTypeDef TC;	

		/**
		 * Creates a fresh definition and fills it through setAll with the name, the highest class
		 * ID and a third argument of 0.
		 */
		UserDefinedTCRecord(String nameOfClassSystem, int HighestClassID) {
			this(new ClassifiedVehTypeDef());
			TC.setAll(nameOfClassSystem, HighestClassID, 0);
		}
		

		public UserDefinedTCRecord(ClassifiedVehTypeDef TC) {
			this.TC = TC;
		}


		@Override
		public long getID() {
			// -1 never equals a listed well-known ID, because only positive WKIDs are listed.
			return -1;
		}

		@Override
		public String getId() {
			return TC.getName();
		}

		@Override
		public String getDescription() {
			return TC.getName();
		}

		@Override
		public void assignTo(TallyRecordsDef result) {
			// Writes through copyFrom into the existing result.TC instead of replacing that field
			// with the object held here.
			result.TC.copyFrom(TC); 
		}

		@Override
		public ClassifiedVehTypeDef getTC() {
			return TC;
		}
		
		@Override
		public String toString() {
			return TC.getName();
		}

		@Override
		public boolean matches(String name) {
			return TC.getName().equalsIgnoreCase(name);
		}


		@Override
		public boolean equals(Object other) {
			if (! (other instanceof TCRecord)) {
				return false;
			}

			String myName = this.toString();
			if (myName == null) {
				return other == null;
			}

			// Equality is a case-insensitive comparison of names against any TCRecord, so
			// user-defined "ABC" equals a record whose toString is "abc".
			return myName.equalsIgnoreCase(other.toString());
		}

	}

	/**
	 * The empty choice: it is built with an empty name and highest class ID 0, it clears result.TC
	 * on assignTo instead of copying, and it matches only null or empty names.
	 */
	static class NotSelectedTCRecord extends UserDefinedTCRecord {

		public NotSelectedTCRecord() {
			super("", 0);
		}

		@Override
		public void assignTo(TallyRecordsDef result) {
			result.TC.clear();
		}

		@Override
		public boolean matches(String name) {
			return (name == null || name.length() == 0);
		}
	}

	/**
	 * Returns the live list, so changes a caller makes to it also affect later getFrom lookups.
	 */
	public Collection<TCRecord> getAllTCs() {
		return allTCs;
	}

	public TCRecord[] getAllTCsArray() {
		Collection<TCRecord> rt = this.getAllTCs();
		
		TCRecord[] result = new TCRecord[rt.size()]; 
		rt.toArray(result);
		
		return result;
	
	}

	public Collection<String> getAllTCStrings() {
		ArrayList<String> result = new ArrayList<>();
		
		for (TCRecord tc : this.allTCs) {
			result.add(tc.toString());
		}
		
		
		return result;
	}

}
