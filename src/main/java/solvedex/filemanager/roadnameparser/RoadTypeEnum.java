package solvedex.filemanager.roadnameparser;

/// <summary>
/// Road types recognised by the ending of a road name, each with its abbreviation and alternative spellings.
/// </summary>
public  enum RoadTypeEnum
{
    UNKNOWN,
    RD("ROAD"),
    ST("STREET"),
    BLVD("BOULEVARD","BVD"),
    LP("LOOP"),
    AVE("AVENUE"),
    CRS("CRESCENT"),
    LN("LANE","LA"),
    DR("DRIVE","DRV"),
    FWY("FREEWAY"),
    HWY("HIGHWAY"),
    WAY,
    PKY("PARKWAY"),
    BYPASS("BYP"),
    RAMP,
    PL("PLACE");

    private final String[] names;

    RoadTypeEnum(){
        names=new String[0];
    }
    RoadTypeEnum(String... names){
        this.names=names;
    }

    /**
     * Matches when the upper-cased name ends with the constant's own name or any alternative
     * spelling, so "MAIN ROAD" and "MAIN RD" both give RD; null never matches.
     */
    public boolean match(String name) {
        if (name==null) return false;
        name= name.toUpperCase();
        if (name.endsWith(this.name())) return true;
        for (String n:names) {
            if (name.endsWith(n)) return true;
        }
        return false;
    }

}
