package solvedex.traffic.formats.video;

import solvedex.traffic.formats.CoordinateObject;
import solvedex.traffic.formats.LatLongCoordinate;

import java.util.ArrayList;
import java.util.List;

/**
 * A camera: its ID, description, position and facing (the coordinate's direction), and its files.
 */
public class VideoCameraInformation implements CoordinateObject {
	private final String id;
	private String description;
	private final LatLongCoordinate coordinate = new LatLongCoordinate();
	private final List<VideoCameraFileInformation> files = new ArrayList<>();

	public VideoCameraInformation(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String value) {
		description = value;
	}

	@Override
	public LatLongCoordinate getCoordinate() {
		return coordinate;
	}

	/** @return the compass direction the camera faces, in whole degrees */
	public int facingDegrees() {
		return (int) Math.round(Math.toDegrees(coordinate.direction));
	}

	public void add(VideoCameraFileInformation f) {
		files.add(f);
	}

	/** Adds a file of this camera, from its name, size in bytes, start time and duration. */
	public VideoCameraFileInformation add(String name, long size, long startTime, long durationMSecs) {
		VideoCameraFileInformation result = new VideoCameraFileInformation(name);
		result.set(id, startTime, durationMSecs);
		result.setLength(size);
		add(result);
		return result;
	}

	public Iterable<VideoCameraFileInformation> fileIterator() {
		return files;
	}
}
