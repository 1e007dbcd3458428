/*
 * Keeps a box as two corner coordinates it owns; callers such as getBounds fill it by changing the
 * corners that bottomLeft and topRight return, while topLeft and bottomRight build new coordinates
 * from both corners, so changing those moves nothing.
 */
package solvedex.traffic.formats;

public class CoordinateBoundingBoxImpl implements CoordinateBoundingBox {
	private final LatLongCoordinate bottomLeft = new LatLongCoordinate();
	private final LatLongCoordinate topRight = new LatLongCoordinate();

	@Override
	public LatLongCoordinate bottomLeft() {
		return bottomLeft;
	}

	@Override
	public LatLongCoordinate topRight() {
		return topRight;
	}

	/** @return a new coordinate at the north west corner */
	public LatLongCoordinate topLeft() {
		// Latitude comes from the north corner and longitude from the west corner.
		return new LatLongCoordinate(topRight.getLatitude(), bottomLeft.getLongitude());
	}

	/** @return a new coordinate at the south east corner */
	public LatLongCoordinate bottomRight() {
		return new LatLongCoordinate(bottomLeft.getLatitude(), topRight.getLongitude());
	}

	/**
	 * A box with only one corner set still counts as unset.
	 */
	public boolean isSet() {
		return bottomLeft.isSet() && topRight.isSet();
	}

	public void setFrom(CoordinateBoundingBox src) {
		bottomLeft.setFrom(src.bottomLeft());
		topRight.setFrom(src.topRight());
	}

	@Override
	public String toString() {
		return bottomLeft + " to " + topRight;
	}
}
