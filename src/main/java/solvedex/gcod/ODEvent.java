package solvedex.gcod;

import solvedex.traffic.formats.CoordinateObject;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.TimedObject;

/**
 * Sorts by sensor ID, then time, so each sensor's events are in time order.
 */
public abstract class ODEvent implements Comparable<ODEvent>, TimedObject, CoordinateObject {
    public abstract long sensorID();
    @Override
    public long getTime() { return latLng.getTime(); }
    /**
     * Event time is stored in the coordinate, so getTime and setTime share one value.
     */
    public void setTime(long value) { this.latLng.dateTime = value; }
    public abstract String objectID();
    /**
     * Throws NumberFormatException when the object ID is not numeric.
     */
    public long objectID_AsLong() { return Long.parseLong(objectID()); }
    public double speedKph;
    public final ODCoordinate latLng = new ODCoordinate();

    @Override
    public LatLongCoordinate getCoordinate() {
        return latLng;
    }

    /**
     * Compare by sensor ID and time
     */
    public int compareTo(ODEvent o) {
        if (sensorID() == o.sensorID()) {
            if (getTime() == o.getTime())
                return 0;
            else
                return (getTime() - o.getTime() > 0L) ? 1 : -1; // DO NOT cast long to int as this causes integer overflow and wrong sort order
        }
        else
            return (sensorID() - o.sensorID() > 0L) ? 1 : -1; // DO NOT cast long to int as this causes integer overflow and wrong sort order
    }
}
