package solvedex.traffic.formats;

public class LatLongCoordinateInTime extends LatLongCoordinate implements TimedObject {
	public long dateTime;
	public long getTime() { return dateTime; }
}
