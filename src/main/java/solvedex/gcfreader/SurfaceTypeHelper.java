/*
 * Reads and writes a station's road surface type name and width in metres, stored as other-system
 * station labels under the keys tssurfacetype and tssurfacewidth. Each instance wraps one station
 * and keeps no state of its own.
 */
package solvedex.gcfreader;

import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataStation;

public class SurfaceTypeHelper {
    public final static String TYPEID = "tssurfacetype";
    public final static String WIDTHID = "tssurfacewidth";
    
    private final RawTrafficDataStation S;
    public SurfaceTypeHelper(RawTrafficDataHeader h) {
        this(h.S);
    }
    
    public SurfaceTypeHelper(RawTrafficDataStation s) {
        this.S = s;
    }
    
    public String getName() {
        return S.SL.getOtherSystemStationLabel(TYPEID);
    }
    
    public Double getWidthM() {
        // Passing a null Double as the default lets callers tell a missing width from a stored
        // one, as copy does.
        return S.SL.getOtherSystemStationLabel(WIDTHID,(Double)null);
    }

    public void setName(String value) {
        S.SL.addOtherSystemStationLabel(TYPEID, value);
    }

    public void setWidthM(double value) {
        S.SL.addOtherSystemStationLabel(WIDTHID, value);
    }

    public static void copy(RawTrafficDataStation src, RawTrafficDataStation dest) {
        SurfaceTypeHelper s = new SurfaceTypeHelper(src);
        SurfaceTypeHelper d = new SurfaceTypeHelper(dest);
        // The name is copied even when null, but the width only when the source has one, so
        // otherwise the destination keeps its own width.
        d.setName(s.getName());
        if (s.getWidthM() != null) d.setWidthM(s.getWidthM());        
    }

    public static String getName(RawTrafficDataStation stn) {
        SurfaceTypeHelper s = new SurfaceTypeHelper(stn);
        return s.getName();
    }
    
    
}
