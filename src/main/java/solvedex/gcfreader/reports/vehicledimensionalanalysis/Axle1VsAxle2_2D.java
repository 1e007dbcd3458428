/*
 * Declares a supplier of named point series built from vehicle records and a filter. Its get
 * returns a new empty HashMap on each call, without reading the records or the filter.
 */
package solvedex.gcfreader.reports.vehicledimensionalanalysis;

import solvedex.traffic.formats.VehicleRec;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public abstract class Axle1VsAxle2_2D implements Supplier<Map<String, Iterable<Double[]>>>{
    private final Iterable<VehicleRec> recs;
    private final Function<VehicleRec, Boolean> filter;
    
    public Axle1VsAxle2_2D(Iterable<VehicleRec> recs, Function<VehicleRec, Boolean>  filter) {
        this.recs = recs;
        this.filter = filter;
    }
    
    @Override
    public Map<String, Iterable<Double[]>> get() {
        
        HashMap<String, Iterable<Double[]>> result = new HashMap<>();
        
        return result;
    }
    
}
