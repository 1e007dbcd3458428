/*
 * Collects (x, y) pairs of two vehicle fields per channel and returns them keyed "Channel <id>".
 * get seeds a result with every channel in the header, runs computeByChannelID (which subclasses
 * override), and relabels the keys. Channels without data still appear, with empty lists.
 */
package solvedex.gcfreader.reports.vehicledimensionalanalysis;

import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class ByChannels_2D implements Supplier<Map<String, Iterable<Double[]>>>{
    

    private final RawTrafficDataHeader header;
    protected final Iterable<VehicleRec> recs;
    
    private final VehicleFieldsEnum XAxis;
    private final VehicleFieldsEnum YAxis;

    public ByChannels_2D(Iterable<VehicleRec> recs, RawTrafficDataHeader header, VehicleFieldsEnum XAxis, VehicleFieldsEnum YAxis) {
        this.recs = recs;
        this.header = header;
        this.XAxis = XAxis;
        this.YAxis = YAxis;
    }
    
    @Override
    public Map<String, Iterable<Double[]>> get() {
        
        ByChannels_2D_Result dataByChannelID = new ByChannels_2D_Result(header);
        
        computeByChannelID(dataByChannelID);
        
        Map<String, Iterable<Double[]>> result = new HashMap<>();
        
        for (Map.Entry<Integer, List<Double[]>> e: dataByChannelID.result.entrySet()) {
            result.put("Channel " + e.getKey(), e.getValue());
        }
        
        return result;
    }
    
    /**
     * The result drops pairs with a null x or y. Each record's channelID must be one of the
     * header's channels, because the result looks up the existing list without creating one.
     */
    protected void computeByChannelID(ByChannels_2D_Result result) {
        for (VehicleRec veh:recs) {
            Number y = YAxis.getNumber(veh);
            Number x = XAxis.getNumber(veh);
            result.add(veh.channelID, x, y);
        }
    }
    
}
