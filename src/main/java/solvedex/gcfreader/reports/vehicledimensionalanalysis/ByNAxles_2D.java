/*
 * Collects (x, y) pairs of two vehicle fields grouped by axle count and returns them under labels
 * from "00 Axles" to "10+ Axles". computeByNAxles, which subclasses override, fills the grouped
 * lists, and get then copies them into the map.
 */
package solvedex.gcfreader.reports.vehicledimensionalanalysis;

import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class ByNAxles_2D implements Supplier<Map<String, Iterable<Double[]>>>{

    
    protected final Iterable<VehicleRec> recs;
    
    private final VehicleFieldsEnum XAxis;
    private final VehicleFieldsEnum YAxis;

    public ByNAxles_2D(Iterable<VehicleRec> recs, VehicleFieldsEnum XAxis, VehicleFieldsEnum YAxis) {
        this.recs = recs;
        this.XAxis = XAxis;
        this.YAxis = YAxis;
    }
    
    @Override
    public Map<String, Iterable<Double[]>> get() {
        
        ByNAxles_2D_Result r = new ByNAxles_2D_Result();
        
        computeByNAxles(r);
        
        Map<String, Iterable<Double[]>> result = new HashMap<>();
        
        // There is no one-axle entry because addDouble never stores single-axle pairs; index 10
        // holds every count of 10 or more.
        result.put("00 Axles", r.X_Y[0]);
        result.put("02 Axles", r.X_Y[2]);
        result.put("03 Axles", r.X_Y[3]);
        result.put("04 Axles", r.X_Y[4]);
        result.put("05 Axles", r.X_Y[5]);
        result.put("06 Axles", r.X_Y[6]);
        result.put("07 Axles", r.X_Y[7]);
        result.put("08 Axles", r.X_Y[8]);
        result.put("09 Axles", r.X_Y[9]);
        result.put("10+ Axles", r.X_Y[10]);
        
        return result;
    }
    
    /**
     * add drops records whose x or y is null.
     */
    protected void computeByNAxles(ByNAxles_2D_Result result) {
        for (VehicleRec veh:recs) {
            Number y = YAxis.getNumber(veh);
            Number x = XAxis.getNumber(veh);
            result.add(veh.naxles(), x, y);
        }
    }
    
}
