/*
 * Maps a station's "facing" equipment field to camera facing directions. The instance list holds a
 * not-facing entry at index 0, followed by eight directions at 0, 45, ... 315 degrees.
 * getDirection turns the stored degree value into an index into that list. Static helpers copy the
 * field between equipment or stations, and write or read it as degrees.
 */
package solvedex.gcfreader;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.Equipment;
import solvedex.traffic.formats.EquipmentStationElementField;
import solvedex.traffic.formats.RawTrafficDataStation;

import java.util.ArrayList;
import java.util.List;

public class CameraFacingDirections  {
    public final List<FacingDirection> allDirections = new ArrayList<>();

    public CameraFacingDirections() {
        // Must be added first. Index 0 is the no-camera entry that getDirection returns for -1 or
        // on any error.
        allDirections.add(new NotFacingAnything());
        for (int degrees = 0 ; degrees < 360 ; degrees += 45) {
            allDirections.add(new FacingDirection(degrees));
        }
    }
    
    public static void copyFrom(Equipment src, Equipment dest) throws Exception {
        String v = EquipmentStationElementField.facing.get(src, null);
        // A blank value is stored as null rather than whitespace.
        if (v != null && v.trim().length() == 0) v = null;
        EquipmentStationElementField.facing.set(null, dest, v);
    }
    
    
    
    public FacingDirection getDirection(RawTrafficDataStation S) {
        try {
            // A missing field reads as "-1". For example, 90 gives 90/45 = 2 and list index 3, the
            // 90° entry. 100 also maps to 90° because the cast truncates. 360 gives index 9, which
            // throws and so yields the not-facing entry.
            double value = Double.parseDouble(EquipmentStationElementField.facing.get(S.SE, Integer.toString(-1)));
            if (value == -1) {
                return allDirections.get(0);
            } else {
                int index = (int) (value/45);
                return allDirections.get((index + 1));
            }
        } catch (Exception e) {
            return allDirections.get(0);
        }
    }
    
    /**
     * True for any of the eight degree entries, false when unset or unreadable.
     */
    public boolean hasCamera(RawTrafficDataStation S) {
       FacingDirection fd = getDirection(S);
       return !(fd instanceof NotFacingAnything);
    }
    
    public static void setDirection(FacingDirection src, RawTrafficDataStation target) throws Exception {
        // For the not-facing entry, degreesAsString is null, so a null value is stored.
        target.SE.addStationRec(EquipmentStationElementField.facing, src.degreesAsString());
    }
    
    public static void setDirection(RawTrafficDataStation target, int degrees360) {
        target.SE.addStationRec(EquipmentStationElementField.facing, degrees360);
    }
    
    /**
     * A missing or non-integer value, such as "45.0", returns 0 and cannot be told apart from
     * facing 0°.
     */
    public static int getDirection360(RawTrafficDataStation S) {
        try {
            return Integer.parseInt(S.SE.getStationRec(EquipmentStationElementField.facing));
        } catch (Exception e) {
            return 0;
        }
    }
    
    public static void copy(RawTrafficDataStation src, RawTrafficDataStation dest) throws Exception {
        String value = EquipmentStationElementField.facing.get(src.SE, null);
        EquipmentStationElementField.facing.set(null, dest.SE, value);
    }
    
    public static class FacingDirection {
        protected ChannelDirEnum dir;
        public FacingDirection(int degrees360) {
            dir = ChannelDirEnum.fromDegrees(degrees360);
        }
        
        public String degreesAsString() {
            return Integer.toString(dir.getDegrees());
        }
        
        public boolean isSet() {
            return dir != ChannelDirEnum.undefined;
        }
        
        @Override
        public boolean equals(Object o) {
            // Equality and hashCode use only dir, so any two entries with the same enum value are
            // equal, including all not-facing ones.
            if (!(o instanceof FacingDirection)) {
                return false;
            }
            FacingDirection ot = (FacingDirection)o;
            return dir == ot.dir;
        }
        
        @Override
        public int hashCode() {
            return getDirectionCode();
        }
        
        @Override
        public String toString() {
            return dir.shortLabel + " [" + dir.getDegrees() + " deg]";
        }
        
        public int getDirectionCode() {
            return dir.getCode();
        }
    }
    
    static class NotFacingAnything extends FacingDirection {
        final static int VALUE = -1;
        public NotFacingAnything() {
            // The super call needs some degrees. dir is then forced to undefined so isSet is
            // false.
            super(0);
            dir = ChannelDirEnum.undefined;
        }
        
        @Override
        public String degreesAsString() {
            return null;
        }
        
        @Override
        public String toString() {
            return "Camera not used";
        }
    }
}
