package solvedex.filemanager.roadnameparser;

/**
 * Describes a road system, with its prefix and delimiter used to build compact route keys.
 */
public interface RoadSystemInfo {
    
    public String getPrefix();
    public String getPrefixDelimiter();
    public int ordinal();
    
    String getId();
    
    /**
     * Attempts to match text such as "Interstate 5" or "Rt 302 " to this road system
     */
    public boolean match(String prefixUppercase);
    
    /**
     * When true, roads in this system are keyed by route and spur numbers; otherwise by a road
     * name.
     */
    boolean isNumericOrText();
    
    /**
     * Text form of the road within this road system.
     */
    String toString(RoadInformation r);

}
