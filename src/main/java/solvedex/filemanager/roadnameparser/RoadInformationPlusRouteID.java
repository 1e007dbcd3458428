/*
 * Pairs a RoadInformation with a route ID string. Ordering and toString use only the route ID,
 * while hashCode also mixes in the road's local government name. equals is not overridden, so two
 * instances are equal only if they are the same object.
 */
package solvedex.filemanager.roadnameparser;

public class RoadInformationPlusRouteID implements Comparable<RoadInformationPlusRouteID> {

    private final String routeID;
    
    public final RoadInformation road;

    public RoadInformationPlusRouteID(String routeid, RoadInformation roadInfo)
    {
        this.routeID = routeid;
        this.road = roadInfo;
    }
    
    public String getRouteID() { return this.routeID;}
    
    public String getPrimaryRegionName() {
        return this.road.localGovernment.Name;
    }
    
    @Override
    public int hashCode() {
        // The hash is the sum of the government name's hash (when present) and the route ID's
        // hash. A null route ID throws here.
        int result = 0;
        if (getPrimaryRegionName() != null)
            result += getPrimaryRegionName().hashCode();
        return result += routeID.hashCode();
    }
        
    @Override
    public int compareTo(RoadInformationPlusRouteID o) {
        return routeID.compareTo(o.routeID);
    }
        
    @Override
    public String toString() {
        return getRouteID();
    }
}
