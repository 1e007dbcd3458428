/*
 * Builds comparators that order traffic count files by station label fields or by station ID.
 * getOrderBy reads a list of sort IDs and keeps only those prefixed SL_. It turns each into a
 * station label comparator and chains several in list order, so the first non-zero result decides.
 * The inner comparators are non-static and need a factory instance.
 */
package solvedex.filemanager.countbooks.plugin;

import solvedex.gcftags.HeaderField;
import solvedex.gcftags.HeaderFieldFactory;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.StationLabelElementField;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class CBOrderByFactory {

    class OrderBySL implements Comparator<RawTrafficDataPlusFilename>
    {
        private final HeaderField sl;
        private final boolean direction;
        
        /**
         * Builds an SL header field for the named element; direction false swaps the operands in
         * compare, reversing the order.
         */
        private OrderBySL(String param, boolean direction)
        {
            sl = HeaderFieldFactory.createField("SL", param, null);
            this.direction = direction;
        }
        
        @Override
        public int compare(RawTrafficDataPlusFilename o1, RawTrafficDataPlusFilename o2) 
        {
            if(direction)
            {
                return sl.compare(o1.header(), o2.header());
            }
            else
            {
                return sl.compare(o2.header(), o1.header());
            }
        }
    
    }
    
    class OrderByStationID implements Comparator<RawTrafficDataPlusFilename> 
    {
        @Override
        public int compare(RawTrafficDataPlusFilename o1, RawTrafficDataPlusFilename o2) 
        {
            // The comparison ignores case: both station IDs are lower-cased before compareTo.
            String id1 = o1.getStationID().toLowerCase();
            String id2 = o2.getStationID().toLowerCase();
            return id1.compareTo(id2);
        }
    }
    
    /**
     * Returns null for a null or empty list, or when no ID starts with SL_; IDs without that
     * prefix are skipped. The text after SL_ is looked up as a StationLabelElementField, whose own
     * direction is used. When the lookup fails, the raw suffix is used with direction false. For
     * ["SL_ABC", "OTHER"], where ABC is no constant, OTHER is dropped and the single reversed ABC
     * comparator is returned directly instead of being wrapped.
     */
    public Comparator<RawTrafficDataPlusFilename> getOrderBy(List<String> IDs)
    {
        if(IDs == null || IDs.size() == 0) return null;
        
        HierarchicalSorting hierarchicalSorter = new HierarchicalSorting();
        
        for(String ID : IDs)
        {
            if(ID.startsWith("SL_"))
            {
                try
                {
                    StationLabelElementField field = StationLabelElementField.valueOf(ID.substring(3));
                    hierarchicalSorter.comparators.add(new OrderBySL(field.name(), field.direction));
                }
                catch(IllegalArgumentException iae)
                {
                    hierarchicalSorter.comparators.add(new OrderBySL(ID.substring(3), false));
                }
            }
        }
        
        if(hierarchicalSorter.comparators.size() == 0) return null;
        if(hierarchicalSorter.comparators.size() == 1) return hierarchicalSorter.comparators.get(0); 
        
        return hierarchicalSorter;
    }
    
    public Comparator<RawTrafficDataPlusFilename> byStationID()
    {
        return new OrderByStationID();
    }
    
    /**
     * Returns the first non-zero result from its comparators in list order, and 0 when all agree
     * or the list is empty.
     */
    class HierarchicalSorting implements Comparator<RawTrafficDataPlusFilename>
    {
        private List<Comparator<RawTrafficDataPlusFilename>> comparators
                = new ArrayList<Comparator<RawTrafficDataPlusFilename>>();

        @Override
        public int compare(RawTrafficDataPlusFilename o1, RawTrafficDataPlusFilename o2) {
            for(Comparator<RawTrafficDataPlusFilename> c : comparators)
            {
                int result = c.compare(o1, o2);
                if(result != 0) return result;
            }
            return 0;
        }
    }
    
}
