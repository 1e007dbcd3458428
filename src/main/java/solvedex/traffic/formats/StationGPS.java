package solvedex.traffic.formats;

/** The SG record: the station's position. */
public class StationGPS {
	public final LatLongCoordinate point = new LatLongCoordinate();
}
