/*
 * Ordered list of station statuses with helpers to sort by checkin time, keep only those with a
 * LAN address and find one by serial.
 */
package solvedex.filemanager.impactstation;

import solvedex.traffic.formats.TimedObjectComparator;

import java.util.ArrayList;

public class TupiRSystemStatusList extends ArrayList<TupiRSystemStatus> {
	private static final long serialVersionUID = 1L;
	
	public void sortByTime(boolean asc) {
		TimedObjectComparator.sort(this, asc);
	}
	
	public TupiRSystemStatusList getHavingIPLan() {
		TupiRSystemStatusList result = new TupiRSystemStatusList();
		for (TupiRSystemStatus s : this) {
			if (s.checkin.ipAddress.LAN != null)
				result.add(s);
		}
		return result;
	}
	/**
	 * Matches ignoring case and returns the first hit, or null if none matches; serial must not be
	 * null.
	 */
	public TupiRSystemStatus getBySerial(String serial) {
		for (TupiRSystemStatus s : this) {
			if (serial.equalsIgnoreCase(s.getId()))
				return s;
		}
		return null;
	}
}
