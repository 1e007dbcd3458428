/*
 * Maps a header's GeoObjectNarrative.DevType to an integer stored under ID, and back again. The
 * stored value is the enum ordinal, and addToStation indexes values() with the parsed integer.
 */
package solvedex.gcfreader;

import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.operators.GeoObjectNarrative;

public class DeviceTypeHelper {
	public final static String ID="tsdevtype";

	private final GeoObjectNarrative.DevType ci;

	public DeviceTypeHelper(RawTrafficDataHeader header) {
		ci=GeoObjectNarrative.DevType.get(header);
	}

	public String getName() {
		//visual name
		return ci.name();
	}

	public int getValue() {
		//value to be stored in TS
		return ci.ordinal();
	}

	public static int getValue(RawTrafficDataHeader header) {
		DeviceTypeHelper h=new DeviceTypeHelper(header);
		return h.getValue();
	}

	/**
	 * Returns false for null, non-numeric or out-of-range values, or when setting the header
	 * fails.
	 */
	public static boolean addToStation(String value, RawTrafficDataHeader target) {
		if(value==null) return false;
		try {
			GeoObjectNarrative.DevType devtype=GeoObjectNarrative.DevType.values()[Integer.parseInt(value)];
			devtype.setFromTSStationLabel(target);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
