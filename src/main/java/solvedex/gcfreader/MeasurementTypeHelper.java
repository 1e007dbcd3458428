/*
 * Reads a traffic data header into a GeoObjectNarrative.MeasType and exposes it by name or by
 * ordinal. addToStation goes the other way, and the ordinal that getValue returns, in string form,
 * is the value addToStation expects back.
 */
package solvedex.gcfreader;

import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.operators.GeoObjectNarrative;

public class MeasurementTypeHelper {

	/**
	 * Identifier: <mark>tsmeastype</mark>.
	 */
	final public static String ID = "tsmeastype";
	private GeoObjectNarrative.MeasType measType;
    
    public MeasurementTypeHelper(RawTrafficDataHeader header) {
        measType = GeoObjectNarrative.MeasType.get(header);
    }

    public String getName() {
        return measType.name();
    }
    
    public int getValue() {
        return measType.ordinal();
    }
    
    public static int getValue(RawTrafficDataHeader header) {
        MeasurementTypeHelper h = new MeasurementTypeHelper(header);
        return h.getValue();
    }
    
    public static boolean addToStation(String value, RawTrafficDataHeader target) {

        if (value == null) {
            return false;
        }

        
        try {
            // A non-numeric value, an ordinal outside the enum range, or any failure in
            // setFromTSStationLabel throws here; each is caught and reported as false.
            GeoObjectNarrative.MeasType meastype = GeoObjectNarrative.MeasType.values()[Integer.parseInt(value)];
            meastype.setFromTSStationLabel(target);
        }
        catch (Exception ex) {
            return false;
        }

        return true;
        
    }
    
    



}
