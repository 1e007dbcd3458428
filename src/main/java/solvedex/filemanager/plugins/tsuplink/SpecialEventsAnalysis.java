/*
 * Returns a new, empty list of special event records on every call.
 */
package solvedex.filemanager.plugins.tsuplink;

import java.util.ArrayList;
import java.util.List;

public class SpecialEventsAnalysis {
    
    public List<TrafficServerSpecialEventRecord> getSpecialEvents(){
        ArrayList<TrafficServerSpecialEventRecord> result = new ArrayList<>();
        return result;
        
    }
    
}
