package solvedex.othersysteminterfaces;

/**
 * The name of a video file and what it tells: when the video started and which camera made it.
 */
public class VideoFilename {
	private String name;
	/** milliseconds, 0 when unknown */
	protected long startTime;
	/** the camera's serial, or null */
	protected String serial;

	public void fromString(String name) {
		this.name = name;
	}

	public long getStartTime() {
		return startTime;
	}

	public String getSerial() {
		return serial;
	}

	@Override
	public String toString() {
		return name;
	}
}
