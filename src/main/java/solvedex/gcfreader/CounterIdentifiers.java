/*
 * Manages a station's serial-number list (SN), whose first entry is read as the camera ID. It also
 * reads the counter ID from the "counterid" equipment field. setCameraID appends, so the new ID
 * becomes the camera ID only when the list was empty.
 */
package solvedex.gcfreader;

import solvedex.traffic.formats.EquipmentStationElementField;
import solvedex.traffic.formats.RawTrafficDataStation;

import java.util.ArrayList;

public class CounterIdentifiers {
    private final RawTrafficDataStation S;
    
    public CounterIdentifiers(RawTrafficDataStation s) {
        S = s;
    }
    
    public static void copy(RawTrafficDataStation src, RawTrafficDataStation dest) {
        dest.SN.copyFrom(src.SN);
    }
    
    public String getEquipmentCounterID() {
        return S.SE.getStationRec(EquipmentStationElementField.counterid);
    }
    
    public void setSerialNumbers(String... values) {
        // Replaces the whole list with the given values, in order.
        S.SN.clear();
        for (String sN:values) {
            S.SN.add(sN);
        }
    }
    
    public String getSerialNumbers() {
        return S.SN.hasValues() ? S.SN.toString() : null;
    }
    
    
    public String getSerialNumber(int index) {
        // With no serial numbers, null is returned instead of indexing.
        if (!S.SN.hasValues()) {
            return null;
        }
        return S.SN.getValue(index);
    }
    
    public void setDefaultCameraID() {
        // Appends the placeholder "DUMMY" camera ID.
        setCameraID("DUMMY");
    }
    
    public String getCameraID() {
        return getSerialNumber(0);
    }
    
    public void removeCameraID(String camID) {
        // Removes every entry equal to camID ignoring case, keeps the rest in order, then rebuilds
        // the list.
        ArrayList<String> SNs = new ArrayList<>();
        for ( String s:S.SN) {
            if (!s.equalsIgnoreCase(camID)) {
                SNs.add(s);
            }
        }
        S.SN.clear();
        for (String s:SNs) {
            S.SN.add(s);
        }
    }
    
    public void setCameraID(String cameraID) {
        S.SN.add(cameraID);
    }
    
    public boolean hasCameraID(String cameraID) {
        // An empty list matches only a null ID. With values present, a null ID never matches,
        // since equalsIgnoreCase(null) is false.
        if (!S.SN.hasValues()) return cameraID == null;
        for (String _counterID:S.SN) {
            if (_counterID.equalsIgnoreCase(cameraID)) {
                return true;
            }
        }
        return false;
    }
}
