/*
 * A timed latitude and longitude point whose text shows both values and whose existence is the
 * parent's set flag.
 */
package solvedex.gcod;

import solvedex.traffic.formats.LatLongCoordinateInTime;

public class ODCoordinate extends LatLongCoordinateInTime {
    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        return "Lat,Lng = " + this.getLatitude() + "," + this.getLongitude();
    }

    public boolean exists() {
        return super.isSet();
    }
}
