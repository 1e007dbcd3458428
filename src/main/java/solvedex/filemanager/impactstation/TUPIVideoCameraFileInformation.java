/*
 * Describes one file listed by a station, adding its file kind, station id and download path to
 * the base camera file information.
 */
package solvedex.filemanager.impactstation;

import solvedex.traffic.formats.video.VideoCameraFileInformation;

public class TUPIVideoCameraFileInformation extends VideoCameraFileInformation {
	public final String type;
	private String stationID;
	
	public TUPIVideoCameraFileInformation(String type, String fileName, long time) {
		super(fileName);
		super.setStartTime(time);
		this.type = type;
	}

	public String url = null;

	/**
	 * Derives the end time from the start time, so the start must be set first, as the constructor
	 * does. For example, 90 seconds gives an end 90000 ms after the start.
	 */
	public void setDurationSecs(long value) {
		super.setEndTime(getStartTime() + (value * 1000L));
	}

	public void setStationID(String value) {
		stationID = value;
	}
	
	public String getStationID() {
		return stationID;
	}
}
