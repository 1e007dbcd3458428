/*
 * Reads placemarks whose description is a direction code such as "EW" or "NS". set keeps the
 * placemark name as the station ID. It then turns each leading character of the description into a
 * separate direction and reads the road, route, description, city, group and region from the
 * schema data. The values last set are returned by the getters.
 */
package solvedex.gcconvert.vicroads;

import com.google.kml.Placemark;

import solvedex.gcconvert.KMLToStationConverter;

import java.util.ArrayList;

public class SimpleGoogleMapsInputKMLPlacemarkReader implements KMLToStationConverter.KMLPlacemarkReader {
    private String stationID, roadName, groupName, regionName, description;
    private String[] dirs;
    private String routeID, urbanareaName;
    
    @Override
    public boolean isValid(Placemark pm) {
        // Only an exact, case-insensitive "EW" or "NS" is accepted, so descriptions with trailing
        // text are rejected here.
        if (pm.description == null) {
            return false;
        }
        return pm.description.equalsIgnoreCase("EW") || pm.description.equalsIgnoreCase("NS");
    }
    
    private void clear() {
        stationID = null;
        roadName = null;
        description = null;
        routeID = null;
        dirs = null;
        urbanareaName = null;
        groupName = null;
        regionName = null;
    }
    
    @Override
    public void set(Placemark pm) {
        clear();
        stationID = pm.name;
        // With a null or empty description, only the station ID is set and every other getter
        // returns null.
        if (pm.description == null) return;
        if (pm.description.length() == 0) return;
        // Collect characters up to the first '<' or space, one direction each. For example, "EW
        // <b>x</b>" gives {"E", "W"}. A description that starts with '<' or a space yields no
        // directions and stops with only the station ID set.
        ArrayList<Character> _dirs = new ArrayList<>();
        for (int i = 0 ; i < pm.description.length() ; i++) {
            char c = pm.description.charAt(i);
            if ((c == '<') || (c == ' ')) {
                break;
            }
            _dirs.add(Character.valueOf(c));
        }
        if (_dirs.size() == 0) {
            return;
        }
        dirs = new String[_dirs.size()];
        for (int i = 0 ; i < _dirs.size() ; i++) {
            dirs[i] = _dirs.get(i).toString();
        }
        roadName = pm.getSchemaDataItem("pathname");
        routeID = pm.getSchemaDataItem("pathid");
        // This is the schema item "description", not the placemark description that was parsed
        // above.
        description = pm.getSchemaDataItem("description");
        urbanareaName = pm.getSchemaDataItem("urbanareaname");
        groupName = pm.getSchemaDataItem("groupname");
        regionName = pm.getSchemaDataItem("regionname");
    }
    
    @Override
    public String getStationID() {
        return stationID;
    }

    @Override
    public String getRegion() {
        return regionName;
    }
    
    @Override
    public String getRouteID() {
        return routeID;
    }
    
    @Override
    public String getRoad() {
        return roadName;
    }
    
    @Override
    public String getDescription() {
        return description;
    }
    
    @Override
    public String[] getDirections() {
        return dirs;
    }

    @Override
    public String getGroup() {
        return groupName;
    }

    @Override
    public String getCity() {
        return urbanareaName;
    }
}
