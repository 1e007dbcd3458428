/*
 * Stores and reads a counter's latitude, longitude and altitude in the "countercoordinate"
 * equipment field of the wrapped station. set parses the strings and writes the three values.
 * getCoordinate reads the field back, split on commas. copy and copyFrom move the raw field value
 * between stations without parsing it.
 */
package solvedex.gcfreader;

import solvedex.traffic.formats.CoordinateObject;
import solvedex.traffic.formats.EquipmentStationElementField;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataStation;

public class CounterCoordinates implements CoordinateObject {
    private final RawTrafficDataStation S;
    
    public CounterCoordinates(RawTrafficDataStation s) {
        S = s;
    }
    
    public void set(String lat, String lng, String hgt) {
        // Latitude and longitude must be non-null. The height may be null or blank and defaults to
        // "0.0". Non-numeric text makes parseDouble throw.
        lat = lat.trim();
        lng = lng.trim();
        hgt = hgt != null ? hgt.trim() : "";
        if (hgt.length() == 0) {
            hgt = "0.0";
        }
        LatLongCoordinate counterPoint = new LatLongCoordinate();
        counterPoint.setLatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        counterPoint.altitude = Double.parseDouble(hgt);
        // The values written are the ones LatLongCoordinate returns after setLatLng, not the raw
        // input strings.
        S.SE.addStationRec(EquipmentStationElementField.countercoordinate, new String[]{Double.toString(counterPoint.getLatitude()), Double.toString(counterPoint.getLongitude()), Double.toString(counterPoint.altitude)});
    }
    
    public void copyFrom(RawTrafficDataStation src) throws Exception {
        String value =EquipmentStationElementField.countercoordinate.get(src.SE, null);
        EquipmentStationElementField.countercoordinate.set(null, S.SE, value);
    }
    
    public static void copy(RawTrafficDataStation src, RawTrafficDataStation dest) throws Exception {
        CounterCoordinates cc = new CounterCoordinates(dest);
        cc.copyFrom(src);
    }
    
    /**
     * Drops the altitude and returns null when there is no readable coordinate.
     */
    public String[] getLatLngAsString() {
        LatLongCoordinate result = getCoordinate();
        if (result == null) return null;
        return new String[]{Double.toString(result.getLatitude()), Double.toString(result.getLongitude())};
    }
    
    @Override
    public LatLongCoordinate getCoordinate() {
        // Returns null when the field is missing, holds a single value or fails to parse.
        String values = EquipmentStationElementField.countercoordinate.get(S.SE, null);
        if (values == null) return null;
        try {
            double[] result = RawFmtUtils.splitDouble(values, ',');
            if (result.length == 1) {
                return null;
            }
            return new LatLongCoordinate(result);
        } catch (Exception e) {
            return null;
        }
    }
}
