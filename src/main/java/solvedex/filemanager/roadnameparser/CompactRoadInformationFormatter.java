package solvedex.filemanager.roadnameparser;

import java.util.function.Function;

/**
 * Turns a road into a short route key, such as prefix, delimiter, then route and spur joined by
 * '_'; returns null when there is neither a positive route number nor an other-road name.
 */
public class CompactRoadInformationFormatter implements  Function<RoadInformation, String> {

    @Override
    public String apply(RoadInformation info) {
        // Use road system prefix and route number to distinguish between same route in different systems.
        if (info.roadSystem.isNumericOrText() && info.roadSystemMainID > 0)
            return  info.roadSystem.getPrefix() + info.roadSystem.getPrefixDelimiter() + toRouteAndSpur(info,'_') ;
        
        // "Other" - not a County Road, State highway, Interstate, US Highway etc.
        if (info.roadSystemOther.Name != null)
            return info.roadSystem.getPrefix() + info.roadSystem.getPrefixDelimiter() + info.roadSystemOther.Name;
        
        
        return null;
    }
    
    /**
     * Convert from {@link #apply(solvedex.filemanager.roadnameparser.RoadInformation) } string back in to 
     * a {@link RoadInformation} object
     */
    public RoadInformation convert(String value, Function<String, RoadSystemInfo> getRoadSystem)
    {
        WrangleRoadInfo.StandardRoadInfoFields standardInfoFields = new WrangleRoadInfo.StandardRoadInfoFields();
        
        boolean canSet = standardInfoFields.set(value);
        if ( ! canSet)
            return null;
        
        //OK we do really have an actual Route - so lets add on it.
        RoadInformation result = new RoadInformation();
        result.roadSystem = getRoadSystem.apply(standardInfoFields.getSystemIDUppercase());
        // The same test as in apply decides whether the parts are read back as numbers or as a
        // name, so both sides must agree for the round trip to hold.
        if (result.roadSystem.isNumericOrText())
        {
            result.roadSystemMainID = standardInfoFields.getMainIDAsInt();
            if (standardInfoFields.spurIDOrOtherRoadType != null)
                result.roadSystemSpurID = Integer.parseInt(standardInfoFields.spurIDOrOtherRoadType);
        }
        else
        {
            result.roadSystemOther.Name = standardInfoFields.mainID;
            if (standardInfoFields.spurIDOrOtherRoadType != null)
                result.roadSystemOther.Name += ' ' + standardInfoFields.spurIDOrOtherRoadType;
        }

        return result;
    }
    
    /**
     * Example: route 302 with spur 4 and '_' gives "302_4"; spur 0 gives "302"; route 0 gives
     * null.
     */
    public static String toRouteAndSpur(RoadInformation info, char DELIM)
    {
        if (info.roadSystemMainID == 0)
            return null;
        StringBuilder result = new StringBuilder();
        result.append(info.roadSystemMainID);
        if (info.roadSystemSpurID > 0)
            result.append(DELIM).append( info.roadSystemSpurID);
        return result.toString();
    }
    
}
