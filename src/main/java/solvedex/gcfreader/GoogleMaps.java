/*
 * Builds Google Maps web links and Street View image request URLs from coordinates or text;
 * nothing is fetched, and each method only returns a string.
 */
package solvedex.gcfreader;

import solvedex.traffic.formats.LatLongCoordinate;

public class GoogleMaps {
    private final String MAPS = "https://www.google.com/maps";
    
    /**
     * Street View image URLs get a key parameter only while this is set.
     */
    public String MAP_KEY = null;
    
    public String getLatLng(LatLongCoordinate ll, int zoom) {
        return getLatLng(Double.toString(ll.getLatitude()),
                Double.toString(ll.getLongitude()),
                zoom);
    }
    
    public String getLatLng(String lat, String lng, int zoom) {
        return MAPS + "/@" + lat + "," + lng + "," + zoom + "z";
    }
    
    public String getAddressFromLatLng(String latLng) {
        // The value is inserted unchanged, so it must already be valid in a URL.
        return MAPS + "?daddr=" + latLng + "&ll";
    }
    public String getAddressFromLatLng(double lat, double lng) {
        // The doubles are joined with a comma in Java's default number text.
        return getAddressFromLatLng(lat + "," + lng);
    }
    
    
    public String getStreetView(double lat, double lng) {
        
        return MAPS + "/@?api=1&map_action=pano"
                + "&viewpoint=" + lat + "," + lng;
    }

    
    public String getStreetViewImage(double lat, double lng, int widthPx, int heightPx, int headingDegrees, int pitchDegrees) {
        return "https://maps.googleapis.com/maps/api/streetview?size=" + widthPx + "x" + heightPx
                + "&location=" + lat + "," + lng
                + "&heading=" + headingDegrees
                + "&pitch=" + pitchDegrees
                
                + ((MAP_KEY != null) ? "&key=" + MAP_KEY : "");
    }
    
    public String getPlace(String params) {
        // Spaces become '+', e.g. "Main St" becomes Main+St; no other characters are encoded.
        return MAPS + "/place/" + params.replace(' ', '+');
    }
    
    public String getPlace(double lat, double lng) {
        return getPlace(Double.toString(lat)  + ","
                + Double.toString(lng));
    }
    
    public String getDrivingDirections(LatLongCoordinate from, LatLongCoordinate to,
            boolean defaultToCar) {
        
        // This fixed data segment is appended only when defaultToCar is true.
        String data = "!3m1!4b1!4m2!4m1!3e0";
        return MAPS + "/dir/"
                + from.getLatitude() + "," + from.getLongitude()
                + "/" 
                + to.getLatitude() + "," + to.getLongitude()
                + (defaultToCar ? ("/data=" + data) : ""); //driving
    }
}
