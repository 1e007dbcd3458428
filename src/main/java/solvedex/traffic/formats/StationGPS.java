package solvedex.traffic.formats;

/** The SG record: the position of the station. Written as {@code SG <latitude>,<longitude>[,<altitude>]}. */
public class StationGPS {
	public final LatLongCoordinate point = new LatLongCoordinate();

	public LatLongCoordinate getCoordinate() {
		return point;
	}

	/** @param latLngHeight latitude, longitude and, when given, altitude */
	public void setLatLng(double[] latLngHeight) {
		point.setLatLng(latLngHeight);
	}

	/** False at 0,0 (which is taken as not set). */
	public boolean isSet() {
		return point.isSet();
	}

	public void setFrom(StationGPS src) {
		point.setFrom(src.point);
	}

	public void copyFrom(StationGPS src) {
		setFrom(src);
	}

	@Override
	public String toString() {
		return point.getLatitude() + "," + point.getLongitude();
	}

	public String write() {
		return point.altitude != 0 ? toString() + "," + point.altitude : toString();
	}

	public void read(String text) {
		setLatLng(RawFmtUtils.splitDouble(text, ','));
	}
}
