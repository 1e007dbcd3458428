/*
 * Collects (x, y) pairs of two vehicle fields grouped by TC value and returns them keyed "Class
 * <n>". get builds a result from the header, lets computeByTypeClass fill it, and emits one entry
 * for each slot of the result's X_Y array, empty slots included.
 */
package solvedex.gcfreader.reports.vehicledimensionalanalysis;

import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class ByTypeClass_2D implements Supplier<Map<String, Iterable<Double[]>>>{
    

    private final RawTrafficDataHeader header;
    protected final Iterable<VehicleRec> recs;
    
    private final VehicleFieldsEnum XAxis;
    private final VehicleFieldsEnum YAxis;

    public ByTypeClass_2D(Iterable<VehicleRec> recs, RawTrafficDataHeader header, VehicleFieldsEnum XAxis, VehicleFieldsEnum YAxis) {
        this.recs = recs;
        this.header = header;
        this.XAxis = XAxis;
        this.YAxis = YAxis;
    }
    
    @Override
    public Map<String, Iterable<Double[]>> get() {
        
        ByTypeClass_2D_Result dataByTypeClass = new ByTypeClass_2D_Result(header);
        
        computeByTypeClass(dataByTypeClass);
        
        Map<String, Iterable<Double[]>> result = new HashMap<>();
        
        // Keys follow slot indexes from 0, so a result with 5 slots yields "Class 0" to "Class 4".
        for (int tc = 0; tc < dataByTypeClass.X_Y.length; tc ++) {
            result.put("Class " + tc, dataByTypeClass.X_Y[tc]);
        }
        
        return result;
    }
    
    /**
     * Each record is filed under getTCValue(), and x and y are passed on even when null; the
     * result's add decides what is stored.
     */
    protected void computeByTypeClass(ByTypeClass_2D_Result result) {
        for (VehicleRec veh:recs) {
            Number y = YAxis.getNumber(veh);
            Number x = XAxis.getNumber(veh);
            result.add(veh.getTCValue(), x, y);
        }
    }
    
}
