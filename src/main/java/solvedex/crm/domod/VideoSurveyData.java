/*
 * Stores one survey's ID, station ID, description and coordinate inside a RawTrafficDataHeader,
 * and keeps its cameras in a map keyed by camera ID. The survey ID lives as a string label named
 * tssurveyid. VideoProjectData calls set right after creating a survey, and getSurveyID and
 * toString parse that label as a long.
 */
package solvedex.crm.domod;

import solvedex.traffic.formats.CoordinateObject;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.video.VideoCameraInformation;

import java.util.HashMap;
import java.util.Map;

/** Represents a video project survey and its cameras.
 *
 */
public class VideoSurveyData implements CoordinateObject {
    /** Holds the survey ID, station ID, description and coordinate.
     */
    final RawTrafficDataHeader header = new RawTrafficDataHeader();

    public String surveyid() {
        return header.S.SL.getOtherSystemStationLabel("tssurveyid");
    }
    public long getSurveyID() {
        return Long.parseLong(this.surveyid());
    }
    public String getStationID() {
        return header.S.SI.getValue();
    }
    public void setStationID(String value) {
        header.S.SI.set(value);
    }
    public String description() {
        return header.S.SL.getStationLabel(StationLabelElementField.description);
    }
    /**
     * Protected, so callers in this package such as VideoProjectData.addSurvey fill it; the
     * header's coordinate is updated from c with setFrom rather than replaced.
     */
    protected void set(long surveyID, String desc, LatLongCoordinate c) {
        header.S.SL.addOtherSystemStationLabel("tssurveyid", surveyID);
        header.S.SL.addStationLabel(StationLabelElementField.description, desc);
        this.getCoordinate().setFrom(c);
    }

    public final Map<String, VideoCameraInformation> cameras = new HashMap<String, VideoCameraInformation>();

    /**
     * Stores a new camera under cameraID, replacing any camera already held under that ID.
     */
    public VideoCameraInformation addCamera(String cameraID) {
        final VideoCameraInformation result = new VideoCameraInformation(cameraID);
        cameras.put(cameraID, result);
        return result;
    }

    /**
     * Iteration follows the HashMap's order, not the order in which cameras were added.
     */
    public Iterable<VideoCameraInformation> cameras() {
        return cameras.values();
    }

    
    public VideoCameraInformation getCamera(String cameraID) {
        return cameras.get(cameraID);
    }

    @Override
    public LatLongCoordinate getCoordinate() {
        return this.header.S.SG.getCoordinate();
    }

    @Override
    public String toString() {
        return this.getSurveyID() + " " + this.getStationID()+ " ["+this.cameras.size()+" cameras]";
    }
}
