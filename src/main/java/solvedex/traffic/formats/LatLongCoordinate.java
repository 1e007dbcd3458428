package solvedex.traffic.formats;

import java.io.Serializable;
import java.util.List;

/**
 * A position in decimal degrees (WGS84) with an altitude in metres and a direction (compass
 * radians). A coordinate at 0,0 counts as not set.
 */
public class LatLongCoordinate implements CoordinateObject, Serializable {
	private static final long serialVersionUID = 1L;

	public double latitude;
	public double longitude;
	public double altitude;
	public double direction;

	public LatLongCoordinate() {
	}

	public LatLongCoordinate(double latitude, double longitude) {
		setLatLng(latitude, longitude);
	}

	/** @param latLngHeight latitude, longitude and, when given, the altitude */
	public LatLongCoordinate(double[] latLngHeight) {
		setLatLng(latLngHeight);
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Sets the longitude, brought into the range -180 to 180. */
	public void setLongitude(double value) {
		longitude = (value > 180 || value < -180) ? value - 360 * Math.floor((value + 180) / 360) : value;
	}

	public void setLatLng(double latitude, double longitude) {
		this.latitude = latitude;
		setLongitude(longitude);
	}

	/** @param latLngHeight latitude, longitude and, when given, the altitude */
	public void setLatLng(double[] latLngHeight) {
		setLatLng(latLngHeight[0], latLngHeight[1]);
		if (latLngHeight.length > 2) altitude = latLngHeight[2];
	}

	public void setFrom(LatLongCoordinate src) {
		latitude = src.latitude;
		longitude = src.longitude;
		altitude = src.altitude;
		direction = src.direction;
	}

	public void clear() {
		latitude = longitude = altitude = direction = 0;
	}

	public boolean isSet() {
		return latitude != 0 || longitude != 0;
	}

	/** @return latitude, longitude, altitude */
	public double[] toLatLngHeight() {
		return new double[] { latitude, longitude, altitude };
	}

	/** @return longitude, latitude: the order GeoJSON uses */
	public double[] toLngLat() {
		return new double[] { longitude, latitude };
	}

	/** @return the great circle distance in metres */
	public double getDistanceTo(LatLongCoordinate other) {
		return CoordinateObjectComputation.getGreatCircleDistance(this, other);
	}

	private static final List<String> COMPASS = List.of("n", "ne", "e", "se", "s", "sw", "w", "nw");

	/** Moves this coordinate the given metres towards a compass direction; undefined stays put. */
	public void moveTo(ChannelDirEnum dir, double meters) {
		int index = COMPASS.indexOf(dir.name());
		if (index < 0) return;
		double bearing = Math.toRadians(index * 45);
		CoordinateObjectComputation.moveCoordinate(this, meters * Math.sin(bearing), meters * Math.cos(bearing));
	}

	@Override
	public LatLongCoordinate getCoordinate() {
		return this;
	}

	@Override
	public String toString() {
		return latitude + "," + longitude;
	}
}
