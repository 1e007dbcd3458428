/*
 * Anything with a position, so the distance, bearing and bounds helpers accept it.
 */
package solvedex.traffic.formats;

public interface CoordinateObject {
	LatLongCoordinate getCoordinate();
}
