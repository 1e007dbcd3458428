package solvedex.filemanager.roadnameparser;

import solvedex.gcfreader.PsPrimaryRegions;
import solvedex.traffic.formats.ChannelDirEnum;

/**
 * Contains information about a road.
 * 
 * Sets a default state of the road but then can be refined through searching
 *
 */
public class RoadInformation implements Comparable<RoadInformation>  {
        
    /**
     * The Municipality - such as "Boston" or "Skagit County" or "El Paso County" or "Snohomish County"
     * 
     *  Assumption is no two municipalities within the same state have the same name.
     */
    public final RoadInformationLocalGovernment localGovernment = new RoadInformationLocalGovernment();
        
    /**
     * Only set when does not match known Road System format such as Interstate, US, County Road, etc.
     */
    public final RoadInformationSystemOther roadSystemOther = new RoadInformationSystemOther();
    
    /**
     * N, S, E, W or null when direction unknown
     */
    public ChannelDirEnum direction;

    /**
     * Road system such as Federal Interstate, US, State Route,  or County Road
     */
    public RoadSystemInfo roadSystem;
    
    /**
     * Name of the state
     */
    public String stateName;

    /**
     * The route number such as "302"
     */
    public int roadSystemMainID;

    /**
     * Spur number under the main route; 0 means no spur, since formatters only print it when above
     * 0.
     */
    public int roadSystemSpurID;
    
    /**
     * Information about the road that does not fit in other fields. 
     * Sometimes State Highway name.
     */
    public String additionalInfo;

    public RoadInformation() {
    }
    
    public RoadInformation(RoadSystemInfo r, int MainID, int SpurID)
    {
        this.roadSystem = r;
        roadSystemMainID = MainID;
        roadSystemSpurID = SpurID;

    }
    
    /**
     * Resets every field, including the nested local government and other-road parts, which are
     * reused rather than replaced.
     */
    public void clear()
    {
        roadSystem = null;
        roadSystemMainID = 0;
        roadSystemSpurID = 0;
        direction = null;
        roadSystemOther.clear();
        additionalInfo = null;
        stateName = null;
        localGovernment.clear();
    }

    @Override
    public boolean equals(Object o) {
        // Local government names are compared only when both are set, so a missing name does not
        // by itself make two roads differ.
        if (o instanceof RoadInformation)
        {
            RoadInformation other = (RoadInformation) o;
            if (this.localGovernment.Name != null && other.localGovernment.Name != null)
            {
                if (this.localGovernment.Name.compareTo(other.localGovernment.Name) != 0)
                    return false;
            }
            if (this.roadSystem != other.roadSystem)
                return false;
            if (this.direction != other.direction)
                return false;
            if (this.roadSystemMainID != other.roadSystemMainID)
                return false;
            if (this.roadSystemSpurID != other.roadSystemSpurID)
                return false;
            
            // The final hash check compares the full complex text, so state, other-road name, type
            // and additional info must also match.
            return  this.hashCode() == other.hashCode();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash is taken from the multi-line complex text, so any change to that formatter
        // changes hash values.
        String s = this.toString();
        return s.hashCode();
    }


    @Override
    public String toString() {
        return RoadInformationFormatter.complex.apply(this);
    }

    /**
     * Orders by system ordinal, then route, then spur; other-road names are ignored, and a null
     * system throws NullPointerException.
     */
    @Override
    public int compareTo(RoadInformation o) {
        int result = this.roadSystem.ordinal() - o.roadSystem.ordinal();
        if (result != 0)
            return result;
        // Plain subtraction of ints; values near the int limits would overflow and reverse the
        // order.
        result = this.roadSystemMainID - o.roadSystemMainID;
        if (result != 0)
            return result;
        result = this.roadSystemSpurID - o.roadSystemSpurID;
        if (result != 0)
            return result;
        return 0;
    }
    
    /**
     * The nested objects are filled in place because they are final; the system object reference
     * is shared.
     */
    public void copyFrom(RoadInformation roadInfo) {

        localGovernment.copyFrom(roadInfo.localGovernment);
        roadSystemOther.copyFrom(roadInfo.roadSystemOther);
        direction = roadInfo.direction;
        roadSystem = roadInfo.roadSystem;
        stateName = roadInfo.stateName;
        roadSystemMainID = roadInfo.roadSystemMainID;
        roadSystemSpurID = roadInfo.roadSystemSpurID;
        additionalInfo = roadInfo.additionalInfo;
    }
    
    public static class RoadInformationLocalGovernment
    {
        public String Name;
        /**
         * If known the {@link PsPrimaryRegions.PrimaryRegion} index is used
         */
        public int ID;
        
        public RoadInformationLocalGovernment()
        {
        }
        public RoadInformationLocalGovernment(PsPrimaryRegions.PrimaryRegion pr)
        {
            set(pr);
        }
        
        public void set(String name, int id)
        {
            this.Name = name;
            this.ID = id;
        }
        
        public void set(PsPrimaryRegions.PrimaryRegion pr)
        {
            set(pr.name, pr.index);
        }

        public void copyFrom(RoadInformationLocalGovernment other) {
            this.set(other.Name, other.ID);
        }

        public void clear() {
            Name = null;
            ID = 0;
        }
        
    }
    public static class RoadInformationSystemOther
    {
        public String Name;
        public RoadTypeEnum Type;

        public RoadInformationSystemOther() {
        }

        public void clear() {
            Name = null;
            Type = null;
        }

        public void copyFrom(RoadInformationSystemOther other) {
            this.Name = other.Name;
            this.Type = other.Type;
        }
    
    }
    
}
