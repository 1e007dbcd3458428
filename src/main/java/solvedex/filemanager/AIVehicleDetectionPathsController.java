/*
 * Lets the user pick a camera and a video, and derives from them the folders where AI detection
 * output is kept. beforeShow fills the path fields from the engine configuration and the project
 * files, then lists camera folders, selects the first, and lists that camera's videos merged with
 * any existing log folders. Choosing a video fills the analysis fields through setFrom. The Edit
 * button unlocks both combo boxes and snapshots their values; Save passes the new output files to
 * the callback set by init, and Cancel restores the snapshot. A separate thread runs motion
 * detection on the shown video.
 */
package solvedex.filemanager;

import solvedex.gcfreader.KeyProjectFiles;
import solvedex.tupiai.opencv.VRGeometryLoader;
import solvedex.tupiai.opencv.pipeline.MotionDetectionAnalysis;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

public class AIVehicleDetectionPathsController extends GCFileManagerAbstractController
{
    @FXML private ComboBox<CameraSetupFolder> cbCameraID;
    @FXML private TextField textVideoDir;
    @FXML private ComboBox<AIVideoInputFile> cbVideoFilename;

    @FXML private TextField textCameraContexts;
    @FXML private TextField textNNFolder;
    
    
    @FXML Button btnToggleEdit;
    @FXML Button btnCancelEdit;
    
    @FXML TextField txtAnalysisDataDir;
    @FXML TextField txtAnalysisVideoFile;
        
    /**
     * Receives the output files when editing is saved; it is set through init and called without a
     * null check, so init must run before Save is clicked.
     */
    private Consumer<VROutputFiles> onChange;
    /**
     * Non-null only while editing, so it doubles as the edit flag read by getEditStatus.
     */
    private PreviousValues previousValues;
    
    /**
     * Per-camera log folder: the camera contexts path joined with the selected camera's name, or
     * null when no camera is selected.
     */
    private File getCameraDirRoot()
    {
        if (cbCameraID.getValue()==null)
            return null;
        return new File(textCameraContexts.getText() , cbCameraID.getValue().getName());
    }
    
    /**
     * Builds the output files for the current selection and creates the per-video log folder on
     * the way. For example, contexts "/p/ctx", camera "cam1" and video "a.mp4" give
     * "/p/ctx/cam1/a.mp4". Returns null when no video or camera is chosen.
     */
    VROutputFiles newDataFiles()
    {
        AIVideoInputFile mp4 = this.cbVideoFilename.getValue();
        if (mp4==null)
            return null;        
        File cd = getCameraDirRoot();
        if (cd==null)
            return null;

        File mp4LogDir = new File(cd,mp4.getName());
        // mkdir creates only the last folder and returns false instead of throwing, so a missing
        // camera folder leaves the log folder absent.
        mp4LogDir.mkdir();
        return new VROutputFiles(mp4LogDir,getCameraVideoDir());
    }
    
    private File getVideoDirRoot()
    {
        return new File(this.textVideoDir.getText());
    }
    
    /**
     * Folder holding the selected camera's videos, resolved against the video root rather than the
     * contexts folder, or null with no camera.
     */
    File getCameraVideoDir()
    { 
        if (this.cbCameraID.getValue()==null)
            return null;
        return new File(getVideoDirRoot() , cbCameraID.getValue().getName());
    }
    
    File getCameraContexts()
    {
        return new File(this.textCameraContexts.getText());
    }
    
    File getNNFile()
    {
        return new File(this.textNNFolder.getText());
    }
    
    @FXML public void initialize() 
    {
        setEditStatus(false);
    }

    protected void clear()
    {
        this.txtAnalysisDataDir.setText(null);
        this.txtAnalysisVideoFile.setText(null);
    }
    
    /**
     * A null argument leaves the fields as they were, so callers that want them blank call clear
     * first, as onVideoFilenameChanged does.
     */
    protected void setFrom(VROutputFiles vrOutputs) 
    {
        if (vrOutputs==null)
            return;
        // show the log directory and colour its text box
        this.txtAnalysisDataDir.setText(vrOutputs.getLogDir().getAbsolutePath());
        AIVehicleDetectionAnalysisController.setColor.accept(vrOutputs.getLogDir() , this.txtAnalysisDataDir);
        // show the video file and colour its text box
        this.txtAnalysisVideoFile.setText(vrOutputs.getMP4File().getAbsolutePath());
        AIVehicleDetectionAnalysisController.setColor.accept(vrOutputs.getMP4File() , this.txtAnalysisVideoFile);
    }

    protected void init(Consumer<VROutputFiles> onChange)
    {
        this.onChange = onChange;
    }
    
    /**
     * The three path fields must be filled before the lists are built, because initializeContexts
     * and initializeVideoFiles read them back from the text fields; the video list also depends on
     * the camera just selected.
     */
    public void beforeShow(KeyProjectFiles kpf)
    {
        {
            File nnFolder = getEngine().config.getAIConfig().getYoloV3();
            this.textNNFolder.setText(nnFolder.getAbsolutePath());
            AIVehicleDetectionAnalysisController.setColor.accept(nnFolder , this.textNNFolder);
        }

        {
            File cameraContexts = kpf.getTouchButtonsDir();
            // Creating the contexts folder lets the later listing and the per-camera log folders
            // work on a new project.
            cameraContexts.mkdir();
            this.textCameraContexts.setText(cameraContexts.getAbsolutePath());
            AIVehicleDetectionAnalysisController.setColor.accept(cameraContexts , this.textCameraContexts);
        }
        
        {
            File videoDir = kpf.getVideoDefaultDir();
            this.textVideoDir.setText(videoDir.getAbsolutePath());
            AIVehicleDetectionAnalysisController.setColor.accept(videoDir , this.textVideoDir);
        }
        
        initializeContexts();
        initializeVideoFiles();
    }
    
    /**
     * Display wrapper for combo box items; toString is what the combo box shows, with "
     * [INCOMPLETE]" appended when isValid fails.
     */
    abstract static class AbstractSelectFile
    {
        public abstract boolean isValid();
        public abstract String getName();
        
        @Override
        public String toString()
        {
            if (!isValid())
                return getName()+ " [INCOMPLETE]";
            return getName();
        }
    }
    
    static class CameraSetupFolder extends AbstractSelectFile
    {
        final File f;
        CameraSetupFolder(File f)
        {
            this.f = f;
        }
        @Override
        public boolean isValid() {
            // Validity is judged by VRGeometryLoader on the wrapped folder, which may be a video
            // folder when the name was not found among the camera contexts.
            return VRGeometryLoader.isValid(f);
        }

        @Override
        public String getName() {
            return f.getName();
        }        
    }
    
    /**
     * One entry in the video list, standing for a video file, a log folder, or both once
     * initializeVideoFiles joins them by name.
     */
    static class AIVideoInputFile extends AbstractSelectFile implements Comparable<AIVideoInputFile>
    {
        
        private String name;
        private File mp4,objectsLog;
        
        /**
         * Needs at least one non-null argument. When the video is given, the log is ignored here
         * and attached later; a log-only entry is named after the folder holding its log.
         */
        public AIVideoInputFile(File mp4Vid,File csv)
        {
            if (mp4Vid!=null) {
                this.mp4 = mp4Vid;
                this.name = mp4.getName();
            }
            else {
                this.objectsLog = csv;
                this.name = csv.getParentFile().getName();
            }
        }
        
        public String getName() {
            return name;
        }   
        
        public boolean isMP4Valid()
        {
            if (mp4==null) return false;
            return mp4.exists();
        }
        public boolean isLogValid()
        {
            if (objectsLog==null) return false;
            return objectsLog.exists();
        }
        public boolean isValid()
        {
            return isMP4Valid();
        }
        
        /**
         * Shows the name and two flags, V for an existing video and L for an existing log, with an
         * underscore for each missing one, e.g. "a.mp4 [V_]".
         */
        @Override
        public String toString()
        {
            StringBuilder result = new StringBuilder(this.name);
            result.append(' ');
            result.append('[');
            if (isMP4Valid()) {
                result.append('V');
            }
            else {
                result.append('_');
            }
            if (isLogValid())    {
                result.append('L');
            }
            else {
                result.append('_');
            }
            result.append(']');
            return result.toString();
        }

        /**
         * Orders by name with String.compareTo, which is case-sensitive, so "Z.mp4" sorts before
         * "a.mp4".
         */
        @Override
        public int compareTo(AIVideoInputFile o) {
            return this.name.compareTo(o.name);
        }
        
    }
    
    /**
     * Fills the camera list from the contexts folder and then from the video root. Names seen in
     * contexts win, so a camera present in both appears once, wrapping its contexts folder.
     */
    private void initializeContexts()
    {
        File cameraContexts = getCameraContexts();
        
        // _list of camera ID names_
        HashSet<String> uniquenames = new HashSet<String>();
        
        ArrayList<CameraSetupFolder> setupFolders = new ArrayList<CameraSetupFolder>();
        
        // _all camera_contexts_ folders are uniquenames AND setupFolders
        if (cameraContexts.exists())
        for (File f : cameraContexts.listFiles())
        if (f.isDirectory())
        {
            CameraSetupFolder csf = new CameraSetupFolder(f);
            setupFolders.add(csf);
            uniquenames.add(csf.getName());
        }
        // add the video folders whose names are not already camera contexts
        File vidDir = getVideoDirRoot();
        if (vidDir.exists())
        for (File f : vidDir.listFiles())
        if (f.isDirectory())
        if (!uniquenames.contains(f.getName()))
        {
            CameraSetupFolder csf = new CameraSetupFolder(f);
            setupFolders.add(csf);
            uniquenames.add(csf.getName());            
        }
                
        // setAll replaces any earlier list, and the first entry is selected so that a camera is
        // chosen before the video list is built.
        this.cbCameraID.getItems().setAll(setupFolders);
        if (setupFolders.size()>0)
            this.cbCameraID.setValue(setupFolders.get(0));        
    }
    
    /**
     * Builds the video list for the selected camera. Video files come first; then each log folder
     * under the camera's log root whose objects log exists is joined to the video of the same name
     * or added on its own.
     */
    private void initializeVideoFiles()
    {
        File vidDir = getCameraVideoDir();
        if (vidDir==null)
            return;
        
        HashMap<String,AIVideoInputFile> files = new HashMap<String, AIVideoInputFile>();
        if (vidDir != null)
        if (vidDir.exists())
        for (File f : vidDir.listFiles())
        if (f.isFile())
        {
            AIVideoInputFile vif = new AIVideoInputFile(f,null);
            files.put(vif.getName(), vif);
        }
        
        // Not null here, since a null camera already returned above.
        File logDirRoot         = getCameraDirRoot();
        if (logDirRoot.exists())
        for (File d : logDirRoot.listFiles())
        if (d.isDirectory())
        {
            // No video folder is passed because only the log paths and the video name derived from
            // the folder are needed.
            VROutputFiles outfi = new VROutputFiles(d, null);
            File logCSV = outfi.getObjectsLog();
            if (logCSV.exists())
            {
                // A match attaches the log to the existing video entry; otherwise a log-only entry
                // is added, so a log whose video is gone still shows as "name [_L]".
                AIVideoInputFile vif = files.get(outfi.getMP4Name());
                if (vif==null)
                {
                    vif = new AIVideoInputFile(null,logCSV);
                    files.put(vif.getName(),vif);
                }
                else
                {
                    vif.objectsLog = logCSV;
                }
            }
        }
        
        ArrayList<AIVideoInputFile> allFiles = new ArrayList<AIVideoInputFile>();
        allFiles.addAll(  files.values());
        // Sorted by name, so the selected first entry is the alphabetically first.
        Collections.sort(allFiles);
        
        this.cbVideoFilename.getItems().setAll( allFiles);
        if (allFiles.size()>0)
            this.cbVideoFilename.setValue(    allFiles.get(0)  );
    }
    
    /**
     * Leaving edit mode drops the snapshot before handing the new files to the callback, which
     * receives null if no camera or video is chosen.
     */
    @FXML private void btnToggleEditOnClick(ActionEvent evt)
    {
        if (getEditStatus()) 
        {
            setEditStatus(false);
            onChange.accept(  newDataFiles());
        }
        else
        {
            setEditStatus(true);
        }
    }
    
    /**
     * Only reachable while editing, since the cancel button is disabled otherwise, so
     * previousValues is set.
     */
    @FXML private void btnCancelEditOnClick(ActionEvent evt)
    {
        this.cbCameraID.setValue(previousValues.CameraID);
        this.cbVideoFilename.setValue(previousValues.VideoFilename);
        setEditStatus(false);
    }

    /**
     * Turning editing on snapshots both selections for Cancel; turning it off drops the snapshot,
     * which ends edit mode.
     */
    private void setEditStatus(boolean value)
    {
        this.cbCameraID.setDisable(!value);
        this.cbVideoFilename.setDisable(!value);
        this.btnCancelEdit.setDisable(!value);
        if (value) {
            this.btnToggleEdit.setText("Save");
            this.previousValues = new PreviousValues();
            this.previousValues.CameraID      = this.cbCameraID.getValue();
            this.previousValues.VideoFilename = this.cbVideoFilename.getValue();
        } else {
            this.btnToggleEdit.setText("Edit");
            this.previousValues = null;
        }
    }
    @FXML private void onCameraIDChanged(ActionEvent evt)
    {
        initializeVideoFiles();
    }

    /**
     * Each new video choice blanks the analysis fields. When a camera is also set, it refills them
     * from the derived output files, creating the log folder as a side effect.
     */
    @FXML private void onVideoFilenameChanged(ActionEvent evt)
    {
        clear();
        setFrom(newDataFiles());
    }
    
    private boolean getEditStatus()
    {
        return previousValues != null;
    }
    
    static class PreviousValues
    {
        CameraSetupFolder    CameraID ;
        AIVideoInputFile VideoFilename ;
    }

    @FXML void onAnalysisVideoFileClicked(ActionEvent event) throws Exception 
    {
        File f = new File(this.txtAnalysisVideoFile.getText());
        if (f.exists())
            super.getGCFileManager().fs.showFileInExplorer(f);
    }

    /**
     * Runs motion detection on the video shown in the analysis field and writes a CSV beside it
     * with ".csv" appended, e.g. "a.mp4" to "a.mp4.csv". A click is ignored when the file is
     * missing or an earlier run is still alive.
     */
    @FXML void onAnalysisMotionDetectionClicked(ActionEvent event) throws Exception 
    {
        File f = new File(this.txtAnalysisVideoFile.getText());
        if (!f.exists())
            return;
        
        if (blobDetectionThread.test())
            return;
        
        MotionDetectionAnalysis analysis = new MotionDetectionAnalysis();
        analysis.inputMP4  = f;
        analysis.outputCSV = new File(f.getParentFile(),f.getName()+".csv");
        analysis.progress = super.getGCFileManager().controller_Main.getProgress();
        
        blobDetectionThread.run(analysis);
    }
    
    /**
     * Tracks the latest background analysis thread; a new one can start once the previous thread
     * has finished.
     */
    static class BlobDetectionThreadRunning
    {
        private Thread thread = null;
        
        /**
         * True only while a started thread is alive; before any run, or after it ends, this
         * returns false.
         */
        public boolean test()
        {
            if (thread==null)
                return false;
            if (thread.isAlive())
                return true;
            
            return false;
        }
        
        public void run(Runnable task)
        {
            this.thread = new Thread(task);
            this.thread.start();
        }
    }
    
    private BlobDetectionThreadRunning blobDetectionThread = new BlobDetectionThreadRunning();

    @FXML void onAnalysisDataDirClicked(ActionEvent event) throws Exception
    {
        File f = new File(this.txtAnalysisDataDir.getText());
        if ( f !=null)
            super.getGCFileManager().fs.showFileInExplorer(f);
    }
}
