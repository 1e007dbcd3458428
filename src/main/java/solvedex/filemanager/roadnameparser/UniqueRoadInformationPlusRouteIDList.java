/*
 * Keeps a road list in which each route ID appears at most once, and builds from those IDs an
 * intersection key used for identity and ordering. add records each accepted route ID in
 * uniqueRoads, getIntersectionID sorts that set to make the key, and compareTo falls back on the
 * key after region and size.
 */
package solvedex.filemanager.roadnameparser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UniqueRoadInformationPlusRouteIDList extends RoadInformationPlusRouteIDList implements Comparable<UniqueRoadInformationPlusRouteIDList> {

    final Set<String> uniqueRoads = new HashSet<>();

    /// <summary>
    /// Add a new entry. If an entry with the same route ID is already present, do not add.
    /// </summary>
    /// <param name="rir"></param>
    @Override
    public boolean add(RoadInformationPlusRouteID rir)
    {
        // A rejected entry returns false and never reaches the parent list, so entries added here
        // and the set keep the same route IDs.
        if (uniqueRoads.contains(rir.getRouteID())) return false; //cant add duplicate roads to list
        super.add(rir);
        uniqueRoads.add(rir.getRouteID());
        return true;
    }

    private List<String> toOrderedRouteIDs() {
        List<String> result=new ArrayList<>();
        result.addAll(uniqueRoads);
        Collections.sort(result);
        return result;
    }

    @Override
    public String getIntersectionID(){
        // Sorting makes the key independent of insertion order. Example: region "north" with route
        // IDs US-41 and I-75 gives "NORTH^I-75^US-41", while a list with no route IDs gives an
        // empty key and ignores the region.
        List<String> uniqueRoadsOrdered=toOrderedRouteIDs();
        StringBuilder result = new StringBuilder();
        if (uniqueRoadsOrdered.size()==0) {
            return result.toString();
        }
        if (getPrimaryRegionName() != null) {
            result.append(getPrimaryRegionName().toUpperCase());
        } else {
            result.append("UNKNOWN");
        }
        for (String r : uniqueRoadsOrdered) {
            if (result.length() > 0) {
                result.append('^');
            }
            result.append(r);
        }
        return result.toString();
    }

    @Override
    public int compareTo(UniqueRoadInformationPlusRouteIDList other){
        // Regions decide the order only when both are set; otherwise ordering goes straight to
        // list size, smaller lists first, then to the intersection key.
        if (getPrimaryRegionName()!=null && other.getPrimaryRegionName()!=null){
            int result=getPrimaryRegionName().compareTo(other.getPrimaryRegionName());
            if (result!=0) return result;
        }
        if (size()!=other.size()) return (size()-other.size());
        return getIntersectionID().compareTo(other.getIntersectionID());
    }
}
