/*
 * Imports an MP4 video as a station header. Camera and station details come from the file name
 * when VideoImportFileUtils can parse it; otherwise a default entry uses cam1, a station ID built
 * from the clock, and start and end times read from the video. The video is copied into the
 * project's store folder for its camera unless a file of that name is already there. The project's
 * raw count metadata is scanned for a file matching the camera, and the header is then imported
 * without overwrite. When no camera or store folder is found, the error goes to userContinue and
 * comes back as one error result.
 */
package solvedex.filemanager.importdata;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.scripts.timelapse;
import solvedex.filemanager.scripts.videotools.VideoImportFile;
import solvedex.filemanager.scripts.videotools.VideoImportFileUtils;
import solvedex.filemanager.videoutils.GCFFMPEGVideoUtils;
import solvedex.gcfreader.CounterIdentifiers;
import solvedex.gcfreader.ImportFileResult;
import solvedex.project.RawTrafficDataHeaderReceiver;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;
import java.util.function.Predicate;

import nortetec.ffmpeg.GetFileSpecs;

public class Import_MP4 extends Import_AbstractHelper {

    /**
     * Receiver for a metadata scan: it keeps the file whose station identifiers include the camera
     * ID and answers exit so the scan can stop there.
     */
    static class VideoCameraReceiver implements RawTrafficDataHeaderReceiver {
        public final String cameraID;
        private RawTrafficDataPlusFilenameAndTags matchedFile;
        private VideoCameraReceiver(String camID) {
            this.cameraID = camID;
        }
        @Override
        public boolean onStart(int numberOfFiles) {
            return true;
        }

        @Override
        public ReceiveResponse receive(RawTrafficDataPlusFilenameAndTags file) {
            CounterIdentifiers c = new CounterIdentifiers(file.header().S);
            if(c.hasCameraID(cameraID)) {
                matchedFile = file;
                return ReceiveResponse.exit;
            }
            return ReceiveResponse.normal;
        }
        
    }
    
    final String DEFAULT_CAMID = "cam1";
    /**
     * Built from the current time in milliseconds, so calls made in different milliseconds get
     * different IDs.
     */
    final String DEFAULT_STATIONID() {
        return "stn" + System.currentTimeMillis();
    }
    
    private VideoImportFile createDefaultVideoImportFile(File mp4) {
        VideoImportFile result = new VideoImportFileUtils.DefaultVideoImportFile(mp4);
        result.stationID = DEFAULT_STATIONID();
        result.setCameraID(DEFAULT_CAMID);
        try {
            // If reading the video's length fails, the error goes to the error handler and the
            // entry keeps its station and camera IDs but gets no times here.
            GCFFMPEGVideoUtils v = (GCFFMPEGVideoUtils) timelapse.createGCVideoUtils(gcfm.fs);
            GetFileSpecs.GetFileSpecsOutput fileSpecs = v.getLengthOfMP4(mp4);
            long startTime = (long)fileSpecs.start;
            // The end is the start plus the duration in milliseconds: a start of 1000 with a 60 s
            // video gives 1000 to 61000.
            result.set(startTime, startTime+fileSpecs.durationMSecs());
        } catch (Exception ee) {
            gcfm.errorHandler.handleException(ee, this);
        }
        return result;
    }

    /**
     * The exception is shown to userContinue, whose answer is ignored, and is wrapped as a single
     * result so the caller still gets an array.
     */
    private ImportFileResult[] newException(Predicate<Object> userContinue, ImportFileResult.Status s, String text) {
        Exception e = new Exception(text);
        userContinue.test(e);
        return new ImportFileResult[]{ImportFileResult.create(s, e)};
    }
    
    @Override
    public ImportFileResult[] importFile(GCFileManagerCurrentProject proj, File mp4File, Predicate<Object> userContinue) throws Exception {
        VideoImportFile vif = VideoImportFileUtils.getVideoFilename(mp4File);
        if(vif==null) {
            vif = createDefaultVideoImportFile(mp4File);
        }
        String cameraID = vif.getCameraID();
        if(cameraID==null) {
            return newException(userContinue, ImportFileResult.Status.unknownerror, "Camera ID cannot be determined");
        }

        // Camera IDs are upper-cased for the folder lookup, so cam1 and CAM1 share one folder.
        File storeDir = proj.getKeyFiles().getVideoCameraDir(cameraID.toUpperCase());
        if(storeDir==null) {
            return newException(userContinue, ImportFileResult.Status.unknownerror, "Video storage directory not found");
        }
        storeDir.mkdirs();
        File storeMP4 = new File(storeDir, mp4File.getName());
        // An existing file with the same name is kept rather than overwritten, so a repeat import
        // does not copy the video again.
        if(!storeMP4.exists()) {
            userContinue.test("Copying to video store " + mp4File.getName());
            CopyUtils.copy(mp4File, storeMP4);
        }
        
        VideoCameraReceiver receiver = new VideoCameraReceiver(cameraID);
        proj.getPs().counts().iterateRawCountMetaData(receiver);
        if(receiver.matchedFile==null) {
            
        }
        
        
        RawTrafficDataPlusFilename f = vif.asRawTrafficData();
        // Only the header built from the file-name details is imported, with overwrite off.
        ImportFileResult result = app().importFile.importBlankHeaderToProject(proj.getID(), f.data.header, false);
        return new ImportFileResult[]{result};
    }
}
