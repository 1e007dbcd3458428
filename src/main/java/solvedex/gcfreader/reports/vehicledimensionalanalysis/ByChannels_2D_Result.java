/*
 * Holds one list of (x, y) points per channel ID, with every list created up front from the
 * header's channels.
 */
package solvedex.gcfreader.reports.vehicledimensionalanalysis;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ByChannels_2D_Result {
    final Map<Integer, List<Double[]>> result = new HashMap<>();

    public ByChannels_2D_Result(RawTrafficDataHeader header) {
        
        // If the header repeats a channel ID, the later put replaces the earlier empty list,
        // leaving one list per ID.
        for (ChannelData cd: header.S.getAllChannels()) {
            List<Double[]> data = new ArrayList<>();
            result.put(cd.getChannelID(), data);
        }
    }
    
    
    /**
     * Returns false and stores nothing when either value is null; otherwise both values are
     * converted to double.
     */
    public boolean add(int channelID, Number x, Number y) {
        if (y == null) {
            return false;
        } else if (x == null) {
            return false;
        } else {
            addDouble(channelID, x.doubleValue(), y.doubleValue());
            return true;
        }
    }
    
    public void addDouble(int channelID, double x, double y) {
        Double[] values = new Double[]{x,y};
        
        // An ID that was not seeded from the header gives a null list here, so this add throws
        // NullPointerException.
        result.get(channelID).add(values);
    }
    
}
