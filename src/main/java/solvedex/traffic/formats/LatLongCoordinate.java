package solvedex.traffic.formats;

public class LatLongCoordinate {
}
