package solvedex.traffic.formats.video;

import solvedex.traffic.formats.Timeframe;

import java.io.File;

/**
 * One video file of a camera: its name, size in bytes and the period it covers.
 */
public class VideoCameraFileInformation extends Timeframe {
	private final String name;
	private String cameraID;
	private long length;

	public VideoCameraFileInformation(String name) {
		this.name = name;
	}

	public VideoCameraFileInformation(File f) {
		this(f.getName());
	}

	/** Sets the camera and the period from the start for the given milliseconds. */
	public void set(String cameraID, long startTime, long durationMSecs) {
		this.cameraID = cameraID;
		set(startTime, startTime + durationMSecs);
	}

	public String getName() {
		return name;
	}

	public String getCameraID() {
		return cameraID;
	}

	public void setCameraID(String value) {
		cameraID = value;
	}

	/** @return the size in bytes */
	public long getLength() {
		return length;
	}

	/** @return the size in bytes */
	public long length() {
		return length;
	}

	public void setLength(long value) {
		length = value;
	}

	@Override
	public String toString() {
		return name;
	}
}
