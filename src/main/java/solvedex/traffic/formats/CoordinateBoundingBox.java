package solvedex.traffic.formats;

/**
 * A latitude/longitude box. The corners returned are the box's own, so changing one moves the box.
 */
public interface CoordinateBoundingBox {
	LatLongCoordinate bottomLeft();

	LatLongCoordinate topRight();
}
