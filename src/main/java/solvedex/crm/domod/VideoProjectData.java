/*
 * Collects the surveys, vehicle classification categories, crossing and u-turn flags and an
 * optional error for one video project built around a SolveDexProject. Surveys are added by survey
 * ID through addSurvey, which returns an existing survey with the same ID instead of adding a
 * duplicate. Cameras hang off each survey, and camera lookups scan the surveys in insertion order.
 * VideoProjectFormatter reads these public lists and the flags to build its JSON maps.
 */
package solvedex.crm.domod;

import solvedex.domod.SolveDexProject;
import solvedex.traffic.classification.VehicleClassificationDefinition;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.video.VideoCameraInformation;

import java.util.ArrayList;
import java.util.List;

/** Video project data structure.
 * Not to be confused with CRM project data structure.
 * 
 *
 */
public class VideoProjectData {

    public VideoProjectData(SolveDexProject p) {
        // The SolveDexProject is supplied by the caller and kept as is; getID and the formatter
        // read the project ID and name from it.
        videoProject = p;
    }
    public final SolveDexProject videoProject;
    public final List<VideoSurveyData> surveys = new ArrayList<VideoSurveyData>();
    private boolean crossings;
    private boolean uturns;
    public final List<VehicleClassificationDefinition> vehClassCategories = new ArrayList<VehicleClassificationDefinition>();
    /**
     * When non-null, the formatter writes its toString text under an "error" object.
     */
    public Exception error;

    /**
     * The id goes through intValue, so a fractional or out-of-int-range Number is narrowed; the
     * definition is appended even if one with the same id is already listed.
     */
    public VehicleClassificationDefinition addVehicleCategory(Number id,
            String name, String desc) {
        VehicleClassificationDefinition def = new VehicleClassificationDefinition(
                id.intValue());
        def.setCode(name);
        def.setDescription(desc);
        vehClassCategories.add(def);
        return def;
    }

    public long getID() {
        return videoProject.getGCProjectID();
    }

    public boolean hasCrossings() {
        return crossings;
    }

    public boolean hasUTurns() {
        return uturns;
    }

    public void setOtherInfo(boolean cross, boolean uT) {
        this.crossings = cross;
        this.uturns = uT;
    }

    /**
     * Returns the first survey whose camera map holds cameraID, or null when none does.
     */
    public VideoSurveyData getSurveyFromCamera(String cameraID) {
        for (VideoSurveyData s : surveys) {
            VideoCameraInformation cam = s.getCamera(cameraID);
            if (cam != null) {
                return s;
            }
        }
        return null;
    }

    public VideoSurveyData getSurveyFromStationID(String stationID) {
        if (stationID == null) {
            return null;
        }
        for (VideoSurveyData s : surveys) {
            // Case-insensitive match; a survey whose station ID is null never matches.
            if (stationID.equalsIgnoreCase(s.getStationID())) {
                return s;
            }
        }
        return null;
    }

    public VideoSurveyData addSurvey(long surveyID, String stationID,
            String surveyDesc, LatLongCoordinate coordinate) {
        // A repeated survey ID returns the existing survey unchanged, so the station ID,
        // description and coordinate passed here are ignored.
        for (VideoSurveyData s : surveys) {
            if (s.getSurveyID() == surveyID) {
                return s;
            }
        }
        final VideoSurveyData result = new VideoSurveyData();
        result.setStationID(stationID);
        result.set(surveyID, surveyDesc, coordinate);
        surveys.add(result);
        return result;
    }

    public VideoSurveyData addSurveyAndCamera(long surveyID, String stationID,
            String surveyDesc, String cameraID, String cameraDesc,
            LatLongCoordinate coordinate) {
        // If the survey already exists the camera goes into it, and addCamera replaces any camera
        // already stored under that ID with a new one.
        VideoSurveyData result = this
                .addSurvey(surveyID, stationID, surveyDesc, coordinate);
        VideoCameraInformation cam = result.addCamera(cameraID);
        cam.setDescription(cameraDesc);
        return result;
    }

    
    public VideoCameraInformation getCamera(String cameraID) {
        for(VideoSurveyData s : surveys) {
            VideoCameraInformation cam = s.getCamera(cameraID);
            if (cam!=null) {
                return cam;
            }
        }
        return null;
    }
    
    public void clearSurveys() {
        surveys.clear();
    }
}
