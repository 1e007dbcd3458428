package solvedex.traffic.formats;

/**
 * A coordinate with the time it was taken, and an optional title.
 */
public class LatLongCoordinateInTime extends LatLongCoordinate implements TimedObject {
	private static final long serialVersionUID = 1L;

	public long dateTime;
	public String title;

	@Override
	public long getTime() {
		return dateTime;
	}

	/** @return this time minus the given time, in milliseconds */
	public long getDifference(long time) {
		return dateTime - time;
	}

	/** @return the direction in whole degrees, 0 to 359 */
	public int directionDegrees() {
		return ((int) Math.round(Math.toDegrees(direction)) % 360 + 360) % 360;
	}

	public void setDirectionDegrees(int degrees) {
		direction = Math.toRadians(degrees);
	}

	@Override
	public String toString() {
		return RawFmtUtils.ISO8601_MSECS_format(dateTime) + " " + super.toString();
	}
}
