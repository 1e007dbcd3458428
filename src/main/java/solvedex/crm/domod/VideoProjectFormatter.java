/*
 * Turns a VideoProjectData into nested maps and lists and writes them as JSON with
 * SimpleJSONWriter. printJSON(File) opens a PrintWriter and delegates to printJSON(Writer), which
 * builds the map with toMapPlain and then closes the SimpleJSONWriter. toMapPlain emits the
 * project fields, an optional error, the vehicle categories and one entry per survey with its
 * geometry, properties and cameras; each camera carries its file list from
 * VideoCameraFileInformationIO.toMap. toMapGeoJson builds a FeatureCollection of the same data
 * with point geometries and camera facing. The nested IO class also parses file entries back, and
 * fromMapPlain restores the project-level fields.
 */
package solvedex.crm.domod;

import com.vaultagemedia.io.json.SimpleJSONWriter;

import solvedex.traffic.classification.VehicleClassificationDefinition;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.video.VideoCameraFileInformation;
import solvedex.traffic.formats.video.VideoCameraInformation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Formats video project data in a file format.
 *
 */
public class VideoProjectFormatter {
    /**
     * The PrintWriter is closed in finally even if formatting throws; FileNotFoundException comes
     * from creating it when the file cannot be opened or created.
     */
    public void printJSON(VideoProjectData videoProject, File out) throws FileNotFoundException {
        PrintWriter pw = new PrintWriter(out);
        try {
            printJSON(videoProject, pw);
        } finally {
            pw.close();
        }
    }
    
    /**
     * The whole map is built before the JSON writer exists, so an exception while building writes
     * nothing; the JSON writer is closed in finally.
     */
    public void printJSON(VideoProjectData videoProject, Writer w) {
        final Map<String, Object> mapVideo = toMapPlain(videoProject);
        final SimpleJSONWriter writer = new SimpleJSONWriter(w);
        try {
            writer.writeObject(mapVideo);
        } finally {
            writer.close();
        }
    }

    /**
     * Every map is a HashMap, so key order in the written JSON is not fixed, while survey order
     * follows project.surveys and camera order follows each survey's camera map.
     */
    public Map<String, Object> toMapPlain(VideoProjectData project) {
        final Map<String, Object> result = new HashMap<String, Object>();
        result.put("projectid", project.videoProject.getGCProjectID());
        result.put("name", project.videoProject.getName());
        result.put("crossings", project.hasCrossings());
        result.put("uturns", project.hasUTurns());
        // Only the exception's toString text is written, so the stack trace is not kept.
        if(project.error!=null) {
            Map<String, Object> error = new HashMap<String, Object>();
            error.put("text", project.error.toString());
            result.put("error", error);
        }
        {
            final Map<String, Object> vehClasses = new HashMap<String, Object>();


            vehClasses.put("categories", this.toVehicleClassifications(project.vehClassCategories));
            result.put("vehClasses", vehClasses);
        }
        List<Map<String, Object>> surveys = new ArrayList<Map<String, Object>>();
        result.put("surveys", surveys);
        for(VideoSurveyData survey : project.surveys) {
            Map<String, Object> mapSurvey = new HashMap<String, Object>();
            surveys.add(mapSurvey);

            // id is the survey ID as the stored label string, not the parsed long; description
            // appears both here and under properties.
            mapSurvey.put("id", survey.surveyid());
            mapSurvey.put("description", survey.description());
            Map<String, Object> mapProperties = new HashMap<String, Object>();
            mapProperties.put("stationid", survey.getStationID());
            mapProperties.put("description", survey.description());
            {
                Map<String, Object> mapGeometry =  new HashMap<String, Object>();
                // Coordinates go out in longitude-latitude order via toLngLat, and unlike
                // toPointGeometry no geometry type is written.
                mapGeometry.put("coordinates", survey.getCoordinate().toLngLat());
                mapSurvey.put("geometry", mapGeometry);
            }
            mapSurvey.put("properties", mapProperties);
            List<Map<String, Object>>  listCameras = new ArrayList<Map<String, Object>>();
            mapSurvey.put("cameras", listCameras);
            // Cameras get only an id and a fileset here; camera geometry and facing are written
            // only by toMapGeoJson.
            for(VideoCameraInformation cam :survey.cameras()) {
                Map<String, Object> mapCamera = new HashMap<String, Object>();
                mapCamera.put("id", cam.getId());
                listCameras.add(mapCamera);
                List<Map<String, Object>>  listFiles = new ArrayList<
                        Map<String, Object>>();
                for(VideoCameraFileInformation vcf : cam.fileIterator()) {
                    listFiles.add(VideoCameraFileInformationIO.toMap(vcf));
                }
                mapCamera.put("fileset", listFiles);
            }
        }
        return result;
    }

    /**
     * Keeps list order, one map per definition, with name taken from the code.
     */
    private List<Map<String, Object>> toVehicleClassifications(
            List<VehicleClassificationDefinition> vcs) {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for(VehicleClassificationDefinition vc : vcs) {
            result.add(this.toVehicleClassification(vc));
        }
        return result;
    }

    private Map<String, Object> toVehicleClassification(
            VehicleClassificationDefinition vc) {
        final Map<String, Object> result = new HashMap<String, Object>();
        result.put("id", vc.getID());
        result.put("name", vc.getCode());              
        result.put("description", vc.getDescription());
        return result;
    }

    /**
     * Point geometry with longitude-latitude coordinates, used by toMapGeoJson for both surveys
     * and cameras.
     */
    private Map<String, Object> toPointGeometry(LatLongCoordinate c) {
        final Map<String, Object> result = new HashMap<String, Object>();
        result.put("type", "Point");
        result.put("coordinates", c.toLngLat());
        return result;
    }
    
    /**
     * vehClasses.categories is always an empty list here, and each survey becomes a Feature whose
     * cameras sit inside its properties rather than on the feature.
     */
    private Map<String, Object> toMapGeoJson(VideoProjectData project) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("type", "FeatureCollection");
        result.put("projectid", project.videoProject.getGCProjectID());
        result.put("name", project.videoProject.getName());
        result.put("crossings", project.hasCrossings());
        result.put("uturns", project.hasUTurns());
        {
            Map<String, Object> vehClasses = new HashMap<String, Object>();

            ArrayList<Object> vehClassCategories = new ArrayList<Object>();
            vehClasses.put("categories", vehClassCategories);
            result.put("vehClasses", vehClasses);
        }

        List<Map<String, Object>> surveyFeatures = new ArrayList<Map<String, Object>>();
        result.put("features", surveyFeatures);
        for(VideoSurveyData survey : project.surveys) {
            Map<String, Object> surveyFeature = new HashMap<String, Object>();
            surveyFeatures.add(surveyFeature);
            surveyFeature.put("id", survey.surveyid());
            surveyFeature.put("type", "Feature");
            surveyFeature.put("geometry", this.toPointGeometry(survey.getCoordinate()));
            Map<String, Object> surveyProperties = new HashMap<String, Object>();
            surveyFeature.put("properties", surveyProperties);
            surveyProperties.put("description", survey.description());
            surveyProperties.put("stationid", survey.getStationID());

            List<Map<String, Object>>  listCameras = new ArrayList<Map<String, Object>>();
            surveyProperties.put("cameras", listCameras);
            for(VideoCameraInformation cam :survey.cameras()) {
                Map<String, Object> mapCamera = new HashMap<String, Object>();
                mapCamera.put("id", cam.getId());
                mapCamera.put("geometry", this.toPointGeometry(cam.getCoordinate()));
                mapCamera.put("facing", cam.facingDegrees());
                listCameras.add(mapCamera);
                List<Map<String, Object>>  listFiles = new ArrayList<
                        Map<String, Object>>();
                for(VideoCameraFileInformation vcf : cam.fileIterator()) {
                    listFiles.add(VideoCameraFileInformationIO.toMap(vcf));
                }
                mapCamera.put("fileset", listFiles);
            }
        }
        return result;
    }

    // =======================================================================================
    //                                NESTED DEFINITIONS
    // =======================================================================================

    public static class VideoCameraFileInformationIO {
        /**
         * A non-positive length is written as -1, e.g. 0 becomes -1 and 2048 stays 2048; name is
         * the file's toString, and starttime ends with a Z that is literal text from the pattern.
         */
        static Map<String, Object> toMap(VideoCameraFileInformation vcf) {
            final Map<String, Object> mapFile = new HashMap<>();
            mapFile.put("name", vcf.toString());
            mapFile.put("starttime", toISOTimeStamp(vcf.getTime()));
            mapFile.put("size", vcf.length()>0 ? vcf.length() : -1L);
            mapFile.put("duration", vcf.getDurationSeconds());
            return mapFile;
        }

        /**
         * Reverse of toMap: starttime is cut to its first 19 characters, so a toMap value loses
         * its trailing Z, and a shorter string throws StringIndexOutOfBoundsException; duration in
         * seconds becomes milliseconds, and a missing key throws when toString is called on null.
         */
        static VideoCameraFileInformation toFile(String cameraID,
                Map<String, Object> map) throws Exception {
            final String d = (String) map.get("starttime");
            final long durationSecs = Long.parseLong(map.get("duration").toString());
            final Date date=RawFmtUtils.simpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss").parse(d.substring(0,19));
            long size = Long.parseLong(map.get("size").toString());
            final VideoCameraFileInformation result = new VideoCameraFileInformation((String)map.get("name"));
            result.set(cameraID, date.getTime(), durationSecs * 1000);
            result.setLength(size);
            return result;
        }
        
        public static VideoCameraFileInformation addFileToCamera(Map<String, Object> map,
                VideoCameraInformation cam) throws Exception {
            String d = (String) map.get("starttime");
            if(d.length()>19) {
                // Keep only the part up to the seconds field.
                d = d.substring(0, 19);
            }
            final Date date;
            // A 19-character value includes seconds; any other length, such as a 16-character
            // minute-only value, is parsed with the minutes pattern and throws ParseException if
            // its start does not match.
            if(d.length()==19) {
                date = RawFmtUtils.simpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss").parse(d);
            } else {
                date = RawFmtUtils.simpleDateFormat( "yyyy-MM-dd'T'HH:mm").parse(d);
            }
            
            // duration is given in seconds and passed as milliseconds, e.g. 90 becomes 90000; the
            // camera itself creates and holds the file entry.
            final long durationSecs = Long.parseLong(map.get("duration").toString());
            long size = Long.parseLong(map.get("size").toString());
            return cam.add((String)map.get("name"), size, date.getTime(), durationSecs*1000L);
            
        }

        /**
         * A new formatter on each call means no SimpleDateFormat instance is shared between
         * threads, since that class is not thread-safe.
         */
        private static String toISOTimeStamp(long time) {
            final SimpleDateFormat isoTime = RawFmtUtils.simpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            return isoTime.format(time);
        }
    }
    
    /**
     * Fills the project ID, name and crossing and u-turn flags of an existing VideoProjectData
     * from a map shaped like toMapPlain's output; each value is parsed from its toString, so
     * numbers or booleans and their string forms both work, any text other than true gives false,
     * and a missing key throws NullPointerException.
     */
    static void fromMapPlain(Map<String, Object> map, VideoProjectData result) throws Exception {
        result.videoProject.setGCProjectID(Long.parseLong(map.get("projectid").toString()));
        result.videoProject.setName((String)map.get("name"));
        result.setOtherInfo(Boolean.parseBoolean(map.get("crossings").toString()),
                Boolean.parseBoolean(map.get("uturns").toString()));
        List<Map<String, Object>> surveys = (List<Map<String, Object>>) map.get("surveys");
        
    }
}
