package solvedex.domod;

import java.util.ArrayList;
import java.util.List;

/**
 * A survey made with video cameras at one station.
 */
public class VideoSurvey {
	public final String surveyID;
	public String stationID;
	public String regionname, urbanareaname, pathid, description;
	public final Contract contract = new Contract();
	private final List<VideoCameraDef> cameras = new ArrayList<>();

	public VideoSurvey(String surveyID) {
		this.surveyID = surveyID;
	}

	public List<VideoCameraDef> allCameras() {
		return cameras;
	}

	/**
	 * Returns the camera with this ID, adding it when the survey does not have it yet.
	 */
	public VideoCameraDef addCamera(String cameraID) {
		for (VideoCameraDef c : cameras) {
			if (c.getCameraID().equals(cameraID)) return c;
		}
		VideoCameraDef result = new VideoCameraDef(cameraID);
		cameras.add(result);
		return result;
	}

	public static class Contract {
		public double pricingUSD;
	}
}
