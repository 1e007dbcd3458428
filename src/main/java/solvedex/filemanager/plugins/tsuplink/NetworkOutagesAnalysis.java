package solvedex.filemanager.plugins.tsuplink;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Performs analysis on the surveys for probable traffic network outages
 */
public class NetworkOutagesAnalysis {
    
    /**
     * Always returns a new empty list.
     */
    public List<TrafficServerNetworkOutageRecord> getNetworkOutages() {
        ArrayList<TrafficServerNetworkOutageRecord> result = new ArrayList<>();

        return result;
    }
}
