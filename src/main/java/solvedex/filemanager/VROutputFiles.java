/*
 * Maps one video's recognition results directory and its camera's video directory to the paths of
 * the files read and written for that video. The constructor fixes the results directory, the
 * objects log inside it, the video directory and a context root two levels above the results
 * directory. Most getters only build File objects from these without touching the disk; the
 * existence check, the listings and the delete method do read the disk. Methods that need the
 * video directory return null when it was passed as null. SignalData groups the files under one
 * signal's subdirectory, and getNext builds a sibling instance for another camera under the same
 * parent of video directories.
 */
package solvedex.filemanager;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataFilename;

import java.io.File;
import java.util.function.Predicate;

/**
 * Data and methods for all the output file structures in GCVideoRecognitionLocal
 */
public class VROutputFiles {

    /**
     * The directory where all results will be created
     */
    private final File mp4LogDir;
    /**
     * The log file to read
     */
    private final File mp4ObjectsLog;

    /**
     * The directory holding the camera's videos
     */
    private final File mp4CameraVideoDir;

    /**
     * The top level directory where all simulation specifications are kept
     */
    public final File cameraContexts;

    /**
     * Record the mandatory file locations
     *
     * @param mp4CamLogDir GCVideoRecognition.py Results Directory
     * @param videoSrcDir  PROJECT/videos/CAMERA-NAME (same as camera.mp4Dir)
     */
    public VROutputFiles(File mp4CamLogDir, File videoSrcDir) {
        this.mp4LogDir = mp4CamLogDir;
        this.mp4ObjectsLog = new File(mp4LogDir, "objects.csv");
        this.mp4CameraVideoDir = videoSrcDir;
        // Walks up two levels from the results directory. With no parent at all the second
        // getParentFile call throws NullPointerException; with a parent but no grandparent,
        // cameraContexts is null.
        this.cameraContexts = mp4CamLogDir
                .getParentFile() // (e.g. RESNET18)
                .getParentFile() // e.g. 8x400x250x8x1---120
                ;
    }

    /**
     * The context directory is named after the camera, which is the last name of the video
     * directory, e.g. videos/CAM1 gives cameraContexts/CAM1; null when no video directory was
     * given.
     */
    public File getCameraContextDir() {
        String cameraID = getCameraID();
        if (cameraID == null) {
            return null;
        } else {
            return new File(cameraContexts, cameraID);
        }
    }

    /**
     * @return GCVideoRecognition.py Results Directory.
     */
    public File getLogDir() {
        return mp4LogDir;
    }

    // The log directory carries the video's file name
    public String getMP4Name() {
        return mp4LogDir.getName();
    }

    public String getCameraID() {
        if (mp4CameraVideoDir == null) {
            return null;
        } else {
            return mp4CameraVideoDir.getName();
        }
    }

    /**
     * Lists every entry beside the video directory, so all camera names under the same parent;
     * File.list is not filtered to directories and returns null if the parent cannot be listed.
     */
    public String[] getAllCameraIDs() {
        if (mp4CameraVideoDir == null) {
            return null;
        } else {
            return mp4CameraVideoDir.getParentFile().list();
        }
    }

    /**
     * Keeps the parent of the video directories but switches to cameraID and the given results
     * directory, so the new instance's cameraContexts is derived from logDir, not from this
     * instance.
     */
    public VROutputFiles getNext(String cameraID, File logDir) {
        if (mp4CameraVideoDir == null) {
            return null;
        } else {
            File videoDir = new File(mp4CameraVideoDir.getParentFile(), cameraID);
            VROutputFiles result = new VROutputFiles(logDir, videoDir);
            return result;
        }
    }

    /**
     * @return GCVideoRecognition.py Results File.
     */
    public File getObjectsLog() {
        return this.mp4ObjectsLog;
    }

    /**
     * @return true if the objects log exists and is not empty
     */
    public boolean getObjectsLogExists() {

        // A missing file and a zero-length file both give false.
        if (!this.mp4ObjectsLog.exists()) {
            return false;
        }
        if (this.mp4ObjectsLog.length() == 0) {
            return false;
        }
        return true;
    }

    /**
     * @return Analysis file consisting of output of GCVideoTrajectories
     */
    public File getDistancesFile() {
        return new File(this.mp4LogDir, "distances.csv");
    }

    /**
     * @return Generated perspective SVG file
     */
    public File getPerpectiveSVG() {
        return new File(this.mp4LogDir, "perspective.svg");
    }

    /**
     * @return Generated SVG file
     */
    public File getFlowSVG() {
        return new File(this.mp4LogDir, "flow.svg");
    }

    public File getObjectClassesFile() {
        return new File(this.mp4LogDir, "objects-classes.csv");
    }

    /**
     * The same parent reached by the first step of the cameraContexts walk in the constructor.
     */
    public File getCameraConfigDir() {
        return this.mp4LogDir.getParentFile(); // Once per model
    }

    public File getMP4File() {
        if (this.mp4CameraVideoDir != null) {
            // The video's file name is the results directory's name, so results for a.mp4 are
            // looked for in a directory named a.mp4.
            return new File(this.mp4CameraVideoDir, this.getMP4Name());
        } else {
            return null;
        }
    }

    public File getFramesDir() {
        if (this.mp4CameraVideoDir == null) {
            return null;
        } else {
            // Only the part before the first dot is kept, e.g. "a.b.mp4" gives the directory "a";
            // a name without any dot makes indexOf return -1 and substring throw
            // StringIndexOutOfBoundsException.
            String mp4Name = this.getMP4Name();
            // Shorten to remove the .mp4 suffix
            File d = new File(this.mp4CameraVideoDir, mp4Name.substring(0, mp4Name.indexOf('.')));
            return new File(d, "frames");
        }
    }

    public File getVehiclesTrajectoriesDir() {
        return new File(this.mp4LogDir, "vehicles");
    }

    /**
     * Hands each .txt file in the vehicles directory to receiver and returns how many it accepted.
     * Returns -2 when the directory does not exist, and -1 as soon as receiver returns false,
     * leaving later files unvisited. The visiting order is whatever File.listFiles returns.
     */
    public int getAllVehicleTrajectoryTXT(Predicate<File> receiver) {

        File trajDir = getVehiclesTrajectoriesDir();
        if (!trajDir.exists()) {
            return -2;
        }
        int result = 0;
        for (File f : getVehiclesTrajectoriesDir().listFiles()) {
            if (f.getName().endsWith(".txt")) {
                if (!receiver.test(f)) {
                    return -1;
                }
                result++;
            }
        }
        return result;
    }

    /**
     * Only .txt entries are deleted, and only successful deletions are counted, so a failed delete
     * lowers the count without an error; a missing directory gives 0.
     */
    public int deleteAllVehicleTrajectoryTXT() {
        File trajDir = getVehiclesTrajectoriesDir();
        if (!trajDir.exists()) {
            return 0;
        }
        int result = 0;
        for (File f : trajDir.listFiles()) {
            if (f.getName().endsWith(".txt")) {
                if (f.delete()) {
                    result++;
                }
            }
        }
        return result;
    }

    public File getRawTrafficTxtDir() {
        return new File(this.mp4LogDir, "gcf");
    }

    /**
     * Paths of the files inside one signal's directory; the video name is read from the
     * VROutputFiles that created it.
     */
    public static class SignalData {

        private final File dir;
        private final VROutputFiles parent;

        SignalData(VROutputFiles parent, File directory) {
            this.parent = parent;
            this.dir = directory;
        }

        public String getMP4Name() {
            return this.parent.getMP4Name();
        }

        public File getDir() {
            return this.dir;
        }

        public File getStates() {
            return new File(this.dir, "states.csv");
        }

        public File getFrames() {
            return new File(this.dir, "frames.csv");
        }

        public File getSVGMovie() {
            return new File(this.dir, "movie.html");
        }
    }

    public File getSignalsDir() {
        return new File(this.mp4LogDir, "signals");
    }

    /**
     * Every entry of the signals directory is taken as a signal ID; a missing directory gives an
     * empty array rather than null.
     */
    public String[] getSignalsIDs() {
        File d = getSignalsDir();
        if (!d.exists()) {
            return new String[0];
        } else {
            String[] result = d.list();
            return result;
        }
    }

    /**
     * The signal's directory is not checked for existence here.
     */
    public SignalData getSignalData(String signalID) {
        return new VROutputFiles.SignalData(this, new File(getSignalsDir(), signalID));
    }

    /**
     * Vehicle file names are frameID_objectID plus an extension, e.g. frame 120 and object 7 give
     * 120_7.html; parseVehicleName reads the two IDs back.
     */
    public File getVehicleSVGMovie(long frameID, long objectID) {
        return new File(getVehiclesTrajectoriesDir(), frameID + "_" + objectID + ".html");
    }

    public File getVehicleSVG(long frameID, long objectID) {
        return new File(getVehiclesTrajectoriesDir(), frameID + "_" + objectID + ".svg");
    }

    public File getVehicleObject(long frameID, long objectID) {
        return new File(getVehiclesTrajectoriesDir(), frameID + "_" + objectID + ".txt");
    }

    /**
     * For "120_7.txt" the text before the first dot, "120_7", is split on underscores and returns
     * {120, 7}. A name without a dot makes substring throw, and non-numeric parts make
     * Long.parseLong throw NumberFormatException.
     */
    public static long[] parseVehicleName(String name) {

        int pos = name.indexOf('.');
        String[] parts = RawFmtUtils.split(name.substring(0, pos), '_');
        long frameID = Long.parseLong(parts[0]);
        long objectID = Long.parseLong(parts[1]);

        long[] result = new long[]{frameID, objectID};
        return result;
    }

    /**
     * Null when there is no video directory, because getFramesDir returns null.
     */
    public File getFramePNG(long frameID) {

        File d = getFramesDir(); // directory holding frameID.png images
        if (d == null) {
            return null;
        }
        return new File(d, frameID + ".png");
    }

    /**
     * @return the main output. A user will need to choose a station and year later
     */
    public File getRawTrafficTxtFile() {

        // Only the station ID is set, to "all"; every other part of the name keeps
        // RawTrafficDataFilename's defaults.
        RawTrafficDataFilename fileName = new RawTrafficDataFilename();

        fileName.setStationID("all");

        return new File(getRawTrafficTxtDir(), fileName.toString());
    }
}
