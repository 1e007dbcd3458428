/*
 * Stores and looks up station images and videos through a GCFMProjectDB, upper-casing station IDs
 * and substituting a placeholder camera ID for a null one in most calls. The store and append
 * methods build a SolveDexProjectVideoFile, run ensureStationAndCameraExists, then hand it to the
 * database; default images share the label "0", so storing one first deletes the previous default.
 * Video lookups pass results through verifyVideoRootDir, which may redirect a missing directory to
 * the alternate video directory, and lists are sorted by time. The scene, station-deletion,
 * station-renaming and raw-data methods return null, false or zero, or do nothing.
 */
package solvedex.project.dbimpl;

import solvedex.domod.SolveDexProjectVideoFile;
import solvedex.domod.VideoSurvey;
import solvedex.project.PsScenes;
import solvedex.psusers.io.GCFMProjectDB;
import solvedex.scenes.ComponentScene;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PsScenesDBImpl implements PsScenes {
    
    /**
     * Database handle that all reads and writes in this class go through.
     */
    private final GCFMProjectDB dbfile;
    /**
     * Fallback directory for videos whose recorded original directory is missing; it may be null,
     * in which case no remapping happens.
     */
    private final File altVideoDir;

    public PsScenesDBImpl(GCFMProjectDB aFile, File aAltVideoDir) {
        this.dbfile = aFile;
        this.altVideoDir = aAltVideoDir;
    }

     /**
      * Normalises a station ID to upper case so stores and lookups use the same key, e.g. "st01"
      * becomes "ST01"; null passes through unchanged.
      */
     private String toSurveyID(String stationID) {
        return stationID != null ? stationID.toUpperCase() : null;
    }
    
    @Override
    public String getSceneAsSVG(String aStationID) throws Exception {
        return null;
    }

    @Override
    public void storeSceneAsSVG(String aStationID, String aSVG) throws Exception {
    }

    @Override
    public ComponentScene getScene(String aStationID) throws Exception {
        return null;
    }

    @Override
    public boolean hasImageFiles() throws Exception {
        return dbfile.hasImageFiles();
    }

    /**
     * Camera ID used when a caller passes null, so images and videos without a camera are still
     * keyed under one camera.
     */
    public static final String CAMERA_ID = "DUMMY";
    /**
     * Label that marks a camera's default image; storeImageFile, storeImageData and
     * getCameraDefaultImage all key on it, while appended images use their file name instead.
     */
    public static final String DEFAULT_LABEL = "0";

    @Override
    public SolveDexProjectVideoFile storeImageFile(String aStationID, String aCameraID, File imgFile) throws Exception {
        String stationIDUpper = toSurveyID(aStationID);
        // The previous default image is deleted before the null check, so calling with a null file
        // clears the default and returns null.
        dbfile.deleteImageFile(stationIDUpper, aCameraID != null ? aCameraID : CAMERA_ID, DEFAULT_LABEL);
        if(imgFile == null) return null;
        SolveDexProjectVideoFile videoFile = new SolveDexProjectVideoFile();
        videoFile.set(imgFile);
        videoFile.stationID.set(stationIDUpper);
        videoFile.setCameraID(aCameraID != null ? aCameraID : CAMERA_ID);//dummy camera
        videoFile.setText(DEFAULT_LABEL);
        //check station and survey still exists
        ensureStationAndCameraExists(stationIDUpper, videoFile.getCameraID());
        dbfile.createImageFile(videoFile);
        return videoFile;
    }

    @Override
    public SolveDexProjectVideoFile storeImageData(String stationID, String aCameraID, byte[] data) throws Exception {
        stationID = toSurveyID(stationID);
        dbfile.deleteImageFile(stationID.toUpperCase(), aCameraID != null ? aCameraID : CAMERA_ID, DEFAULT_LABEL);
        SolveDexProjectVideoFile videoFile = new SolveDexProjectVideoFile();
        videoFile.setCameraID(aCameraID != null ? aCameraID : CAMERA_ID);
        videoFile.stationID.set(stationID);
        videoFile.setText(DEFAULT_LABEL);
        // No source file is attached here; the record gets a fixed name and only the byte count of
        // data as its length.
        videoFile.setName("default.png");
        videoFile.length = data.length;
        //check station and survey still exists
        ensureStationAndCameraExists(stationID, videoFile.getCameraID());
        dbfile.createImageFile(videoFile);
        return videoFile;
    }

    @Override
    public SolveDexProjectVideoFile getImageFile(long ID) throws Exception {
        return dbfile.getImageFile(ID);
    }


    @Override
    public SolveDexProjectVideoFile getImageFile(String aStationID, String aCameraID, String aText) throws Exception {
        // A null label falls back to the default label, so with aText null this matches
        // getCameraDefaultImage.
        return dbfile.getImageFile(toSurveyID(aStationID), aCameraID != null ? aCameraID : CAMERA_ID, aText != null ? aText : DEFAULT_LABEL);
    }

    @Override
    public SolveDexProjectVideoFile getCameraDefaultImage(String aStationID, String aCameraID) throws Exception {
        return dbfile.getImageFile(toSurveyID(aStationID), aCameraID != null ? aCameraID : CAMERA_ID, DEFAULT_LABEL);
    }
    
    @Override
    public List<SolveDexProjectVideoFile> getAllImages(String aStationIDActual, String aCameraID) throws Exception {
        List<SolveDexProjectVideoFile> files = dbfile.getAllImages(toSurveyID(aStationIDActual), aCameraID != null ? aCameraID : CAMERA_ID);
        // Sorts in place by getTime ascending, so the list returned by the database must be
        // modifiable.
        Collections.sort(files, new SortVideoCameraFile());
        return files;
    }

    /**
     * Returns true when f is null or its original directory exists; otherwise, if the alternate
     * directory exists, points f at it and returns true unless the setter throws; returns false
     * when neither directory is available. Callers in this class ignore the result and rely only
     * on the remapping side effect.
     */
    private boolean verifyVideoRootDir(SolveDexProjectVideoFile f) {
        if(f == null) return true;
        if(f.getOriginalDirectory() != null && f.getOriginalDirectory().exists()) return true;
        if(this.altVideoDir != null && this.altVideoDir.exists()) {
            try {
                f.setOriginalDirectory(altVideoDir);
            }
            catch(Exception e) {
                //return false if unable to remap possibly incorrect directory to configuration videoRootDir
                return false;
            }
            return true;
        }
        return false;
    }
    
    @Override
    public List<SolveDexProjectVideoFile> getAllVideos(String aStationIDActual, String aCameraID) throws Exception {
        List<SolveDexProjectVideoFile> files = dbfile.getAllVideos(toSurveyID(aStationIDActual), aCameraID != null ? aCameraID : CAMERA_ID);
        for (SolveDexProjectVideoFile f : files) {
            verifyVideoRootDir(f);
        }
        Collections.sort(files, new SortVideoCameraFile());
        return files;
    }

    

    @Override
    public SolveDexProjectVideoFile getVideoFile(String aStationIDActual, String aCameraID, String aVideoFilename) throws Exception {
        // Unlike the list methods, a null camera ID is passed to the database unchanged rather
        // than replaced by the placeholder.
        SolveDexProjectVideoFile result = dbfile.getVideoFile(toSurveyID(aStationIDActual), aCameraID, aVideoFilename);
        verifyVideoRootDir(result);
        return result;
    }

    static class SortVideoCameraFile implements Comparator<SolveDexProjectVideoFile> {

        @Override
        public int compare(SolveDexProjectVideoFile o1, SolveDexProjectVideoFile o2) {
            // Long.compare avoids the overflow that subtracting two long times and casting to int
            // could cause; equal times keep database order because Collections.sort is stable.
            return Long.compare(o1.getTime(), o2.getTime());
        }
        
    }


    @Override
    public SolveDexProjectVideoFile getTimelapseVideoFile(String aStationID, String aCameraID) throws Exception {
        return dbfile.getTimelapseVideo(toSurveyID(aStationID), aCameraID);
    }

    @Override
    public boolean deleteTimelapseVideoFile(String aStationID, String aCameraID) throws Exception {
        return dbfile.deleteTimelapseVideo(toSurveyID(aStationID), aCameraID);
    }

    @Override
    public SolveDexProjectVideoFile getTimelapseVideoFile(SolveDexProjectVideoFile originalFile) throws Exception {
        return dbfile.getTimelapseVideo(originalFile.getStationID(), originalFile.getCameraID());
    }

    @Override
    public SolveDexProjectVideoFile storeVideoFile(String aStationIDActual, String aCameraID, long eventTime, File mp4File, int aDurationSec) throws Exception {
        aStationIDActual = toSurveyID(aStationIDActual);
        SolveDexProjectVideoFile f = new SolveDexProjectVideoFile();
        f.set(mp4File);
        f.stationID.set(aStationIDActual);
        f.setCreateTime(eventTime);
        f.setCameraID(aCameraID != null ? aCameraID : CAMERA_ID);
        f.setDurationSeconds(aDurationSec);
        //check station and survey still exists
        ensureStationAndCameraExists(aStationIDActual, f.getCameraID());
        
        // The ID the database assigns on registration is written back so the returned record
        // carries it.
        f.setID(dbfile.registerVideoFile(f));
        return f;
    }

    /**
     * Builds a VideoSurvey keyed by the upper-cased ID and adds the camera to it; the returned
     * result keeps its default field values, and every caller here discards it.
     */
    private EnsureStationAndCameraExistsResult ensureStationAndCameraExists(String surveyAndStationID, String cameraID) {
        surveyAndStationID = toSurveyID(surveyAndStationID);
        EnsureStationAndCameraExistsResult result = new EnsureStationAndCameraExistsResult();
        VideoSurvey survey = new VideoSurvey(surveyAndStationID);
        survey.stationID = surveyAndStationID;
        survey.addCamera(cameraID);
        return result;
    }
    
    static class EnsureStationAndCameraExistsResult {
        boolean surveyWasNew;
        Exception storeSurveyError;
        Exception storeCameraError;
        /**
         * True only when both the survey store and the camera store recorded an error.
         */
        public boolean get() { return storeSurveyError != null && storeCameraError != null; }
        
    }

    @Override
    public boolean deleteVideoFile(SolveDexProjectVideoFile mp4File) throws Exception {
        // The video's name doubles as the label of the image that belongs to it, so the same name
        // deletes both; the timelapse video is deleted too, but only the video deletion result is
        // returned.
        String stationID = toSurveyID(mp4File.stationID.getValue());
        boolean deletedVideo = dbfile.deleteVideoFile(stationID, mp4File.getCameraID(), mp4File.getName());
        //delete the image of the same camera labelled with the video's name
        dbfile.deleteImageFile(stationID, mp4File.getCameraID(), mp4File.getName());
        dbfile.deleteTimelapseVideo(mp4File);
        return deletedVideo;
    }

    @Override
    public int changeFileStationID(String aFrom, String aTo) throws Exception {
        int changes = 0;
        return changes;
    }

    

    @Override
    public SolveDexProjectVideoFile appendImageFile(String aStationIDActual, String aCameraID, long aTimeTaken, File imgFile) throws Exception {
        if(imgFile == null) return null;
        aStationIDActual = toSurveyID(aStationIDActual);
        SolveDexProjectVideoFile videoFile = new SolveDexProjectVideoFile();
        videoFile.set(imgFile);
        videoFile.stationID.set(aStationIDActual.toUpperCase());
        videoFile.setCameraID(aCameraID != null ? aCameraID : CAMERA_ID);//dummy camera
        // The file name becomes the label, so an appended image never replaces the default image
        // unless the file is named "0".
        videoFile.setText(videoFile.getName());//use image / file name as Label
        // An explicit non-zero aTimeTaken wins, otherwise the file's last-modified time if
        // positive; e.g. aTimeTaken 0 with a missing file gives lastModified 0, so the create time
        // keeps the record's default.
        if(aTimeTaken != 0) videoFile.setCreateTime(aTimeTaken);
        else if(imgFile.lastModified() > 0) videoFile.setCreateTime(imgFile.lastModified());
        //check station and survey still exists
        ensureStationAndCameraExists(aStationIDActual.toUpperCase(), videoFile.getCameraID());
        long fileID = dbfile.createImageFile(videoFile);
        videoFile.setID(fileID);
        return videoFile;
    }

    @Override
    public boolean deleteImageFile(long aImageFileID) throws Exception {
        return dbfile.deleteImageFile(aImageFileID);
    }

    @Override
    public boolean updateImageFile(long aImageFileID, String aFilename, String aLabel, long aTime) throws Exception {
        return dbfile.updateImageFile(aImageFileID, aFilename, aLabel, aTime);
    }

    @Override
    public boolean deleteStation(String aStationID) throws Exception {
        return false;
    }

    @Override
    public boolean getCameraDefaultImageData(String aStationID, String aCameraID, File aSaveTmpDefaultImage)
            throws Exception {
        return false;
    }

    @Override
    public InputStream getImageFileData(long aImageFileID)
            throws Exception {
        return null;
    }
    
}
