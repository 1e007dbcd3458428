package solvedex.domod;

import solvedex.traffic.formats.StationID;

/**
 * A video or a still image taken by a camera at a station.
 */
public class SolveDexProjectVideoFile extends SolveDexProjectFile {
	private static final long serialVersionUID = 1L;

	public final transient StationID stationID = new StationID();
	private String cameraID;
	private int durationSeconds;

	public String getStationID() { return stationID.getValue(); }

	public String getCameraID() { return cameraID; }
	public void setCameraID(String value) { cameraID = value; }

	public int getDurationSeconds() { return durationSeconds; }
	public void setDurationSeconds(int value) { durationSeconds = value; }

	public long durationMin() { return durationSeconds / 60; }

	/**
	 * True when the time falls between the start of the video and its end, both included.
	 */
	public boolean spansTime(long timeMSecs) {
		return timeMSecs >= getTime() && timeMSecs <= getTime() + durationSeconds * 1000L;
	}

	public void copyFrom(SolveDexProjectVideoFile f) {
		super.copyFrom(f);
		stationID.set(f.getStationID());
		cameraID = f.cameraID;
		durationSeconds = f.durationSeconds;
	}
}
