package solvedex.domod;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.LatLongCoordinate;

/**
 * A camera of a video survey: where it stands and which way it faces.
 */
public class VideoCameraDef {
	private final String cameraID;
	public final LatLongCoordinate coordinate = new LatLongCoordinate();
	public ChannelDirEnum direction = ChannelDirEnum.undefined;

	public VideoCameraDef(String cameraID) {
		this.cameraID = cameraID;
	}

	public String getCameraID() { return cameraID; }

	public double[] toLatLngHeight() { return coordinate.toLatLngHeight(); }
}
