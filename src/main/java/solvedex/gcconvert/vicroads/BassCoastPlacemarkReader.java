/*
 * Turns one KML placemark at a time into station fields for the converter. isValid accepts a
 * placemark only when both the "fid" and "location" schema items exist. set fills the fields, and
 * the getters return them until the next set. The station ID prefers the placemark name and falls
 * back to "fid", and "priority" is reported as the group. Directions, route ID, region and city
 * are always null.
 */
package solvedex.gcconvert.vicroads;

import com.google.kml.Placemark;

import solvedex.gcconvert.KMLToStationConverter;

public class BassCoastPlacemarkReader implements KMLToStationConverter.KMLPlacemarkReader {
    private String stationID, roadName, description, priority, comment;
    
    private void clear() {
        stationID = null;
        roadName = null;
        description = null;
        comment = null;
        priority = null;
    }
    
    @Override
    public boolean isValid(Placemark pm) {
        return (pm.getSchemaDataItem("fid") != null) && (pm.getSchemaDataItem("location") != null);
    }
    
    @Override
    public void set(Placemark pm) {
        // Reset first so that no value from the previous placemark survives.
        clear();
        stationID = pm.name;
        if (stationID == null) {
            stationID = pm.getSchemaDataItem("fid");
        }
        priority = pm.getSchemaDataItem("priority");
        description = null;
        roadName = pm.getSchemaDataItem("location");
        if (roadName != null) {
            // Split the location into road and description, trying " at " first and then " -". For
            // example, "Main Rd at Smith St" gives road "Main Rd" and description "At Smith St".
            String SPLIT = " at ";
            int pos = roadName.indexOf(SPLIT);
            if (pos == -1) {
                 SPLIT = " -";
                 pos = roadName.indexOf(SPLIT);
            }
            // A separator at index 0 or 1 is not treated as a split, so the road keeps the whole
            // location and the description stays null.
            if (pos > 1) {
                description = "At " + roadName.substring(pos + SPLIT.length()).trim();
                roadName = roadName.substring(0, pos).trim();
            }
        }
    }
    
    @Override
    public String getStationID() {
        return stationID;
    }

    @Override
    public String[] getDirections() {
        return null;
    }

    @Override
    public String getRoad() {
        return roadName;
    }

    @Override
    public String getRouteID() {
        return null;
    }

    @Override
    public String getRegion() {
        return null;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getGroup() {
        return priority;
    }

    @Override
    public String getCity() {
        return null;
    }
}
