package solvedex.traffic.formats;

/**
 * A compass angle in radians: 0 is north (or straight ahead) and it grows clockwise, so east is
 * PI/2. The value is kept in the range -PI (excluded) to PI.
 */
public class CoordinateAngle {
	private double radians;

	public CoordinateAngle(double radians) {
		setRadians(radians);
	}

	public static CoordinateAngle createFromDegrees(double degrees) {
		return new CoordinateAngle(Math.toRadians(degrees));
	}

	public double getRadians() {
		return radians;
	}

	public void setRadians(double value) {
		radians = normalise(value);
	}

	public void addRadians(double value) {
		setRadians(radians + value);
	}

	public double toDegrees() {
		return Math.toDegrees(radians);
	}

	/**
	 * @return the angle as used in mathematics: 0 along the x axis (east) and growing
	 *         anticlockwise, so north is PI/2
	 */
	public double getRadiansUsingEngineeringCoordinates() {
		return normalise(Math.PI / 2 - radians);
	}

	/** Sets the initial great circle bearing from one coordinate towards the other. */
	public void setFromAngleBetween(LatLongCoordinate from, LatLongCoordinate to) {
		double lat1 = Math.toRadians(from.getLatitude()), lat2 = Math.toRadians(to.getLatitude());
		double dLng = Math.toRadians(to.getLongitude() - from.getLongitude());
		double y = Math.sin(dLng) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
		setRadians(Math.atan2(y, x));
	}

	/** Sets the direction of a vector whose x points east and y points north. */
	public void setFromXYPoint(XYPoint p) {
		setRadians(Math.atan2(p.x, p.y));
	}

	/** @return the unsigned difference between this angle and the other, 0 to PI */
	public CoordinateAngle getDifferenceFromRadians(double other) {
		return new CoordinateAngle(Math.abs(normalise(radians - other)));
	}

	/** @return the size of the angle as a fraction of a half turn: 0 for none, 1 for opposite */
	public double toFraction() {
		return Math.abs(radians) / Math.PI;
	}

	private static double normalise(double value) {
		double result = Math.IEEEremainder(value, 2 * Math.PI);
		return result <= -Math.PI ? result + 2 * Math.PI : result;
	}

	@Override
	public String toString() {
		return Double.toString(toDegrees());
	}
}
