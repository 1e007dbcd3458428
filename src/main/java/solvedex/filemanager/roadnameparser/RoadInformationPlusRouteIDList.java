/*
 * Unordered, duplicate-allowing collection of route-ID entries. Entries made from a
 * RoadInformation take their ID from the compact formatter. The intersection ID is computed by
 * copying the entries into a UniqueRoadInformationPlusRouteIDList. Equality and hashing depend on
 * the entry hashes, not on their order.
 */
package solvedex.filemanager.roadnameparser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Can contain duplicates
 */
public class RoadInformationPlusRouteIDList implements Iterable<RoadInformationPlusRouteID> {

    public final List<RoadInformationPlusRouteID> items;
    
    public RoadInformationPlusRouteIDList()
    {
        items = new ArrayList<>();
    }
    
    /**
     * Always returns true, so addAll counts every element it is given.
     */
    public boolean add(RoadInformationPlusRouteID rir) {
        items.add(rir);
        return true;
    }
    
    public void add(RoadInformation roadInfo) {
        // Roads with no compact ID (null) are dropped silently rather than added.
        String name = RoadInformationFormatter.compact.apply(roadInfo);
        if (name != null)
        {
            RoadInformationPlusRouteID rir = new RoadInformationPlusRouteID(name, roadInfo);
            add(rir);
        }
        
    }
    
    public int addAll(Iterable<RoadInformationPlusRouteID> recs)
    {
        int result = 0;
        for(RoadInformationPlusRouteID r : recs)
        if (add(r))
            result++;
        
        return result;
    }

    public int size()
    {
        return this.items.size();
    }
    
    @Override
    public Iterator<RoadInformationPlusRouteID> iterator() {
        return items.iterator();
    }
    
    /**
     * Reads the first entry only, so calling it on an empty list throws IndexOutOfBoundsException.
     */
    public String getPrimaryRegionName()
    {
        return items.get(0).getPrimaryRegionName();
    }

    @Override
    public String toString() {
        return getIntersectionID();
    }
    
    public String getIntersectionID() {
        UniqueRoadInformationPlusRouteIDList sorted = new UniqueRoadInformationPlusRouteIDList();
        sorted.addAll(this.items);
        return sorted.getIntersectionID();
    }

    /**
     * Two lists are treated as equal when they have the same size and the same summed entry hash.
     * The sum ignores order, so the same entries in a different order compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoadInformationPlusRouteIDList))
            return false;
        RoadInformationPlusRouteIDList other = (RoadInformationPlusRouteIDList) o;
        if (this.size() != other.size())
            return false;
        return this.hashCode() == other.hashCode();
    }

    @Override
    public int hashCode() {
        // Sum of entry hashes, independent of order. Overflow wraps around silently, as in all int
        // arithmetic.
        int result = 0;
        for (RoadInformationPlusRouteID rec : items)
            result += rec.hashCode();
        return result;
    }
    
    
}
