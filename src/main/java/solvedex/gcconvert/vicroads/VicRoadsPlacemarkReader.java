/*
 * Converts VicRoads placemarks whose schema data has a "LOC" value. set collects the station ID,
 * site number, LOC and a traffic description. It then passes the description to
 * VicRoads_TFMParseIndex to derive the road, a description and a single direction. The getters
 * return these until the next set. Group and city are always null, and region and route ID are
 * reset to null.
 */
package solvedex.gcconvert.vicroads;

import com.google.kml.Placemark;

import solvedex.gcconvert.KMLToStationConverter;

public class VicRoadsPlacemarkReader implements KMLToStationConverter.KMLPlacemarkReader {
    private String stationID, siteNumber, locNumber, tfmDesc, description, direction;
    private String routeID, road, region;
    
    private void clear() {
        stationID = null;
        siteNumber = null;
        locNumber = null;
        tfmDesc = null;
        description = null;
        direction = null;
        routeID = null;
        road = null;
        region = null;
    }
    
    @Override
    public boolean isValid(Placemark pm) {
        return (pm.extendedData.schemaData.getSimpleDataValue("LOC") != null);
    }
    
    @Override
    public void set(Placemark pm) {
        clear();
        stationID = pm.name;
        // Without a placemark name, the "SITE" value is used as the station ID.
        if (stationID == null) {
            stationID = pm.extendedData.schemaData.getSimpleDataValue("SITE");
        }
        // Two alternative field names for the site number, tried in this order.
        siteNumber = pm.extendedData.schemaData.getSimpleDataValue("VicRoads_Site_No__Office_Use_Only_");
        if (siteNumber == null) {
            siteNumber = pm.extendedData.schemaData.getSimpleDataValue("Vicroads_Site_No");
        }
        locNumber = pm.extendedData.schemaData.getSimpleDataValue("LOC");
        tfmDesc = pm.extendedData.schemaData.getSimpleDataValue("TFM_DESC");
        // Falls back to the "Descrption" field, spelled as it stands, when "TFM_DESC" is absent.
        if (tfmDesc == null) {
            tfmDesc = pm.extendedData.schemaData.getSimpleDataValue("Descrption");
        }
        // parse also accepts null. In that case the road and description come back null and the
        // direction is undefined.
        VicRoads_TFMParseIndex i = VicRoads_TFMParseIndex.parse(tfmDesc);
        road = i.getRoad();
        description = i.getDescription();
        // The direction text is stored even when the parse found no marker, so after a set the
        // direction reflects ChannelDirEnum.undefined rather than being absent.
        direction = i.dir.toString();
        region = null;
        routeID = null;
    }
    
    @Override
    public String getStationID() {
        // Falls back to the site number when neither the name nor "SITE" gave an ID.
        return stationID != null? stationID : siteNumber;
    }
    
    public String getLocNumber() {
        return locNumber;
    }

    @Override
    public String[] getDirections() {
        if (direction == null) return null;
        return new String[]{ direction };
    }

    @Override
    public String getRoad() {
        return road;
    }

    @Override
    public String getRouteID() {
        return routeID;
    }

    @Override
    public String getRegion() {
        return region;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getGroup() {
        return null;
    }

    @Override
    public String getCity() {
        return null;
    }
}
