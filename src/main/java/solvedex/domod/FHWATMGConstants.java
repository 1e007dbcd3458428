/*
 * Each constant reads and writes one station attribute of a RawTrafficDataHeader. By default get
 * and set store a string under the constant's id through the station's other-system labels, and
 * getInt and the int set convert through them. TMG_SENSORTYPE overrides both to use the station
 * element counter type field and has no id.
 */
package solvedex.domod;

import solvedex.traffic.formats.EquipmentStationElementField;
import solvedex.traffic.formats.RawTrafficDataHeader;

/**
 * Constants used by FHWA TMG group.
 */
public enum FHWATMGConstants {

    STATECODE("statecode") {
    },
    COUNTYCODE("countycode") {
    },
    TMASID("tmas") {
    },
    TMG_ROUTEPOST("tmasroutepost") {
    },
    TMG_REPORTINGAGENT("tmasreporting") {
    },
    /**
     * Both get and set are overridden here, so the null id is never passed to the label store.
     */
    TMG_SENSORTYPE(null) {
        public String get(RawTrafficDataHeader header) {
            return header.S.SE.getStationRec(EquipmentStationElementField.countertype);
        }
        public boolean set(RawTrafficDataHeader header, String value) {
            header.S.SE.addStationRec(EquipmentStationElementField.countertype, value);
            // Always reports success, unlike the default set, which returns what the label store
            // returns.
            return true;
        }
    },
    TMG_COUNTPURPOSE("tmascountpurpose") {
    },
    TMG_YEARESTABLISHED("tmasyearestablished") {
    },
    TMG_YEARDISCONTINUED("tmasyeardiscontinued") {
    };
    
    private final String id;
    
    private FHWATMGConstants(String ID) { id=ID; }

    public String getId() { return id; }

    public String get(RawTrafficDataHeader header) {
        return header.S.SL.getOtherSystemStationLabel(getId());
    }

    public boolean set(RawTrafficDataHeader header, String value) {
        return header.S.SL.addOtherSystemStationLabel(getId(),value);
    }
    
    /**
     * Stores the number as decimal text, for example 1998 as "1998".
     */
    public boolean set(RawTrafficDataHeader header, int value) {
        return set(header,Integer.toString(value));
    }
    
    public int getInt(RawTrafficDataHeader header) {
        String i = get(header);
        // A missing value gives 0; text that is not a number makes Integer.parseInt throw
        // NumberFormatException.
        return i!=null ? Integer.parseInt(i) : 0;
    }
   
}
