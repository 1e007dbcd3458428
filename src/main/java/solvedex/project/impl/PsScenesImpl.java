/*
 * Stores scene SVG, station images and video references for a project on disk, and the project
 * index supplies every path. Each station has one SVG scene file, and images are keyed by station
 * and an optional event time. Videos are not copied; instead a property file records each one's
 * source path and time, and the video lookups read these back. changeFileStationID moves a
 * station's scene and default image to another station ID.
 */
package solvedex.project.impl;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.SolveDexProjectVideoFile;
import solvedex.project.EventFile;
import solvedex.project.PsScenes;
import solvedex.scenes.ComponentScene;
import solvedex.scenes.io.ComponentSceneSVGParser;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class PsScenesImpl implements PsScenes {
    private final PsSingleProjectImpl parent;

    protected PsScenesImpl(PsSingleProjectImpl parent) {
        this.parent = parent;
    }

    @Override
    public String getSceneAsSVG(String stationID) throws Exception {
        // Returns null when the station has no scene, otherwise the whole file as text.
        File sceneFile = parent.getProjectIndex().getSceneFile(stationID);
        if (!sceneFile.exists())
            return null;

        return CopyUtils.copyToString(sceneFile);
    }

    @Override
    public void storeSceneAsSVG(String stationID, String svg) throws Exception {
        File sceneFile = parent.getProjectIndex().getSceneFile(stationID);

        // mkdirs builds the full directory chain, so the first scene stored for a station also
        // works; an existing scene is overwritten.
        sceneFile.getParentFile().mkdirs();

        CopyUtils.copyStringToFile(svg, sceneFile);
    }

    @Override
    public ComponentScene getScene(String stationID) throws Exception {
        File sceneFile = parent.getProjectIndex().getSceneFile(stationID);
        if (!sceneFile.exists())
            return null;

        // The file is parsed anew on each call, and the result is null when the station has no
        // scene.
        ComponentSceneSVGParser parser = new ComponentSceneSVGParser();
        return parser.parseScene(sceneFile, null);
    }

    public boolean deleteImageFile(String stationID, String cameraID, String label) throws Exception {
        return false;
    }

    @Override
    public List<SolveDexProjectVideoFile> getAllImages(String stationID, String cameraID) throws Exception {
        ArrayList<SolveDexProjectVideoFile> result = new ArrayList<>();
        // Matches by name suffix against the upper-cased station ID: station "s7" matches files
        // named "S7" or "1500_S7", and any other name ending in "S7".
        for (File f : parent.getProjectIndex().getImgFiles())
            if (f.getName().endsWith(stationID.toUpperCase())) {
                EventFile e = new EventFile(f, stationID);
                result.add(e);
            }

        return result;
    }

    @Override
    public SolveDexProjectVideoFile getImageFile(long fileID) throws Exception {
        if (fileID < 0)
            return getImageFile(null, null, null);

        return null;
    }

    @Override
    public SolveDexProjectVideoFile getImageFile(String stationID, String cameraID, String label) throws Exception {
        // Looks up the station's default image; the camera and label do not affect the result.
        EventFile f = getImageFile(stationID, 0);
        if (f != null && f.exists())
            return f;

        return null;
    }

    public EventFile getImageFile(String stationID, long eventTime) throws Exception {
        // Builds the image key: event time 1500 and station "S1" give "1500_S1", while an event
        // time of 0 or less gives just "S1", the station's default image.
        String stationFile = eventTime > 0 ? eventTime + "_" + stationID : stationID;
        File f = parent.getProjectIndex().getImgFile(stationFile);
        if (!f.exists())
            return null;

        // The create time is overwritten with eventTime after loading.
        EventFile result = EventFile.load(f, stationID);
        result.setCreateTime(eventTime);
        return result;
    }

    @Override
    public boolean hasImageFiles() {
        // True when the index counts at least one image file.
        return (parent.getProjectIndex().getNumberOfImgFiles() > 0);
    }

    public void storeImageFile(String stationID, long time, File imgFile) throws Exception {
        EventFile result = getImageFile(stationID, time);

        // Replaces the stored image for this key by deleting the old file first; a null imgFile
        // leaves only the deletion.
        result.src().delete();

        if (imgFile != null)
            CopyUtils.copy(imgFile, result.src());
    }

    /**
     * An event time of 0 selects the station's default image, and the camera ID plays no part.
     */
    @Override
    public SolveDexProjectVideoFile getCameraDefaultImage(String stationID, String cameraID) throws Exception {
        return getImageFile(stationID, 0);
    }

    @Override
    public SolveDexProjectVideoFile appendImageFile(String stationID, String cameraID, long timeTaken, File imgFile) throws Exception {
        return null;
    }

    @Override
    public InputStream getImageFileData(long fileID) throws Exception {
        return null;
    }

    @Override
    public boolean updateImageFile(long fileID, String cameraID, String label, long dateTime) throws Exception {
        return false;
    }

    @Override
    public boolean deleteImageFile(long fileID) throws Exception {
        return false;
    }

    @Override
    public SolveDexProjectVideoFile storeImageFile(String stationID, String cameraID, File imgFile) throws Exception {
        return null;
    }

    @Override
    public SolveDexProjectVideoFile storeImageData(String stationID, String cameraID, byte[] imgData) throws Exception {
        return null;
    }

    @Override
    public boolean getCameraDefaultImageData(String stationID, String cameraID, File result) throws Exception {
        return false;
    }

    @Override
    public SolveDexProjectVideoFile getTimelapseVideoFile(String stationID, String cameraID) throws Exception {
        return null;
    }

    @Override
    public boolean deleteTimelapseVideoFile(String stationID, String cameraID) throws Exception {
        return false;
    }

    @Override
    public SolveDexProjectVideoFile getTimelapseVideoFile(SolveDexProjectVideoFile originalFile) throws Exception {
        return null;
    }

    @Override
    public List<SolveDexProjectVideoFile> getAllVideos(String stationID, String cameraID) throws Exception {
        return null;
    }

    public List<EventFile> getAllVideos(String stationID) throws Exception {
        ArrayList<EventFile> result = new ArrayList<>();
        for (File propsFile : parent.getProjectIndex().getVideoInfoFiles(stationID)) {
            // Each info file yields one entry from its "src" path and its "time" value, which is
            // parsed as ISO 8601 with milliseconds into epoch milliseconds; files without "src"
            // are skipped.
            Properties p = CopyUtils.loadProperties(propsFile);
            String src = p.getProperty("src");
            if (src != null) {
                EventFile e = new EventFile(new File(src), stationID);
                e.setCreateTime(RawFmtUtils.ISO8601_MSECS().parse(p.getProperty("time")).getTime());
                result.add(e);
            }
        }

        // Sorted by EventFile's natural ordering.
        Collections.sort(result);

        return result;
    }

    public EventFile getVideoFile(String stationID, long eventTime) {
        EventFile result = null;


        // Only event time 0 resolves, to the station's timelapse video file; any other time
        // returns null.
        if (eventTime == 0) {
            File dataFile = parent.getProjectIndex().getTimelapseVideoFile(stationID);
            result = new EventFile(dataFile, stationID);
        }
        return result;
    }

    @Override
    public SolveDexProjectVideoFile getVideoFile(String stationID, String cameraID, String fileName) throws Exception {
        // The info file is found by station and file name; the result is null when that file is
        // missing or has no "src", and the camera ID plays no part.
        File propsFile = parent.getProjectIndex().getVideoInfoFile(stationID, fileName);
        if (!propsFile.exists())
            return null;

        Properties p = CopyUtils.loadProperties(propsFile);
        String src = p.getProperty("src");
        if (src == null)
            return null;

        EventFile e = new EventFile(new File(src), stationID);
        e.setCreateTime(RawFmtUtils.ISO8601_MSECS().parse(p.getProperty("time")).getTime());

        return e;
    }

    @Override
    public SolveDexProjectVideoFile storeVideoFile(String stationID, String cameraID, long eventTime, File mp4File, int durationSec) throws Exception {
        return null;
    }

    public void storeVideoFile(String stationID, long eventTime, File mp4File) throws Exception {
        // Writes the info file that getAllVideos and getVideoFile read back, with the absolute
        // path under "src" and the event time in ISO 8601 with milliseconds, so the mp4 itself
        // stays where it is. Cost, unique ID and duration are written as 0.
        File dataFile = parent.getProjectIndex().getVideoInfoFile(stationID, mp4File.getName());

        Properties p = new Properties();
        p.setProperty("costcents", "0");
        p.setProperty("size", Long.toString(mp4File.length()));
        p.setProperty("uniqueid", "0");
        p.setProperty("time", RawFmtUtils.ISO8601_MSECS_format(eventTime));
        p.setProperty("durationsecs", "0");
        p.setProperty("src", mp4File.getAbsolutePath());

        CopyUtils.storeProperties(p, dataFile, null);
    }

    @Override
    public boolean deleteVideoFile(SolveDexProjectVideoFile mp4File) throws Exception {
        return false;
    }

    public boolean deleteVideoFile(EventFile mp4File) throws Exception {
        // Deletes only the info file for this station and file name; the video it points to stays
        // on disk.
        File dataFile = parent.getProjectIndex().getVideoInfoFile(mp4File.stationID.getValue(), mp4File.getName());
        return dataFile.delete();
    }

    @Override
    public boolean deleteStation(String stationID) throws Exception {
        return false;
    }

    @Override
    public int changeFileStationID(String fromStationID, String toStationID) throws Exception {
        int result = 0;
        List<EventFile> allVids = getAllVideos(fromStationID);
        for (EventFile file : allVids) {

        }

        // The scene and default image move by renaming, and result counts the renames that
        // succeed, at most 2.
        File sceneFileFrom = parent.getProjectIndex().getSceneFile(fromStationID);
        if (sceneFileFrom.exists()) {
            File sceneFileTo = parent.getProjectIndex().getSceneFile(toStationID);
            boolean didRename = sceneFileFrom.renameTo(sceneFileTo);
            if (didRename)
                result++;
        }

        EventFile imgFrom = getImageFile(fromStationID, 0);
        if (imgFrom != null && imgFrom.exists()) {
            EventFile imgTo = getImageFile(toStationID, 0);
            boolean didRename = imgFrom.src().renameTo(imgTo.src());
            if (didRename)
                result++;
        }

        return result;
    }
}
