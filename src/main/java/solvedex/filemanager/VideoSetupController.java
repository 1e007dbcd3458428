/*
 * Drives a JavaFX screen for preparing recorded camera videos: the user picks a top-level
 * directory, each subdirectory becomes a camera (names ending in "-" are kept as switched-off
 * cameras), and its MP4 and AVI files are listed. Durations are then read with FFMPEG, usually on
 * a worker thread, after which one tab per camera is built on the JavaFX thread. Selecting a file
 * plays it and refreshes the buttons through UIStateController. Trim, join, timelapse, wizard and
 * touch-counter actions read the shared wiz, selectedFile, getHeader and timeframes state. Small
 * nested classes holding a parent reference serve as the callbacks handed to each camera tab.
 */
package solvedex.filemanager;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.domod.TimeframeFilter;
import solvedex.domod.TimeframeFormatter;
import solvedex.filemanager.scripts.videotools.GetHeaderFromCameraID;
import solvedex.filemanager.scripts.videotools.StationSelectionInfo;
import solvedex.filemanager.scripts.videotools.VideoImportFile;
import solvedex.filemanager.scripts.videotools.VideoImportFileUtils;
import solvedex.filemanager.scripts.videotools.WizardAllInfo;
import solvedex.filemanager.scripts.videotools.WizardCameraInfo;
import solvedex.filemanager.videosetup.VideoCameraWizardAction;
import solvedex.filemanager.videosetup.VideoConcatenateAction;
import solvedex.filemanager.videosetup.VideoConvertAVIToMP4Action;
import solvedex.filemanager.videosetup.VideoTimelapseAction;
import solvedex.filemanager.videosetup.VideoTrimAction;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.Timeframe;
import solvedex.traffic.formats.VehicleFieldsEnum;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.scene.media.MediaException;
import javafx.scene.media.MediaView;
import javafx.stage.WindowEvent;

import nortetec.ffmpeg.FFMPEG;
import nortetec.ffmpeg.GetFileSpecs;

public class VideoSetupController extends GCFileManagerAbstractController {
    
    @FXML
    TabPane tabPane;
    @FXML
    Label lbDirectory;
    @FXML
    Label lbMessage;
    @FXML
    ImageView imgContent;
    @FXML
    Label lbSelectedFile;
    @FXML
    Label lbTimeframes;
    @FXML
    MediaView mediaViewer;
    @FXML
    VBox pnRight;
    @FXML
    Button btnLoadVideos, 
           btnSelectTimeframe, 
           btnExecuteWizard;
    @FXML
    CheckBox cbExecuteWizardTimelapse;
    @FXML
    Button btnTrimSelectedFileStart, 
           btnTrimSelectedFileEnd;
    @FXML
    Button btnOpenSelectedFile,
           btnOpenTouchCounter,
           btnOpenTouchCounterReadonly;
    
    /**
     * Created in initialize; initDir, the close listener and the image lookup call it, so they
     * rely on initialize having run first.
     */
    private MediaPlayerViewer player;

    private final UIStateController uiState = new UIStateController(this);
    private final ToggleMediaPlayer startOrStopMediaPlayer = new ToggleMediaPlayer(this);
    private final HandleMediaError handleMediaError = new HandleMediaError(this);

    /**
     * When true, execClose closes this window before a long-running action and returns a runnable
     * that reopens it; while false, execClose returns null and the window stays open.
     */
    private boolean shouldCloseOnPopup = false;

    /**
     * Called by the FXMLLoader once the controls are injected; it creates the player before
     * anything else can call initDir, which stops the player.
     */
    @FXML
    private void initialize() throws Exception {
        super.setNodeForAdjustingPopup(lbDirectory);
        
        this.mediaViewer.setOnMouseClicked(startOrStopMediaPlayer);

        this.player = new MediaPlayerViewer(mediaViewer);
        this.player.setOnMediaError(handleMediaError);

        // With false, Load Videos and the wizard button are enabled, and Select Timeframe is
        // enabled only if the timeframes are already completely set.
        this.uiState.setLoadStatus(false);
    }

    /**
     * Callback objects handed to every camera tab in newCameraTab, so all tabs report back to this
     * one controller.
     */
    private OnSelectVideoFile onSelectVideoFile = new OnSelectVideoFile(this);
    private OnCameraEventImpl onCameraEvent = new OnCameraEventImpl(this);
    private OnRefreshCameraEvent onRefreshEvent = new OnRefreshCameraEvent(this);
    private FindImageFromDisk findImage = new FindImageFromDisk(this);

    /**
     * Periods given to initData; onClickSelectTimeFrame pushes them into each camera tab, and
     * setLoadStatus enables Select Timeframe only when they are completely set.
     */
    private final TimeframeFilter timeframes = new TimeframeFilter();
    
    /**
     * Public so the owner of the window can register it; on close it stops playback and asks any
     * running duration loader to stop.
     */
    public final EventHandler<WindowEvent> closeListener = new DoCloseListener(this);
    /**
     * Replaced on every initDir, so the close listener only stops the loader of the most recent
     * load.
     */
    private UpdateDurationsUsingFFMPEG updateDurations;
    /**
     * Null when nothing is selected and also after a plain File is shown, such as a timelapse or a
     * just-trimmed video; trim and touch-counter actions then do nothing.
     */
    private VideoImportFile selectedFile;
    /**
     * Null until the first directory has been loaded; onClickExecuteWizard checks for this.
     */
    private WizardAllInfo wiz;


    /**
     * Resets the screen, replaces the timeframe filter with tfs, shows them in the label, then
     * loads videoDir with duration loading on a worker thread.
     */
    public void initData(File videoDir, List<Timeframe> tfs) throws Exception {
        this.uiState.clearToStart();
        this.timeframes.clear();
        this.timeframes.addPeriods(tfs);

        // For example, with two periods A and B that are completely set, the label reads "A; B";
        // otherwise the fixed text is shown.
        if (timeframes.isCompletelySet()) {
            TimeFrameListFormatter fmt = new TimeFrameListFormatter();
            this.lbTimeframes.setText(fmt.apply(tfs));
        } else {
            this.lbTimeframes.setText("No timeframes are set");
        }
        this.initDir(videoDir, true);
    }
    /**
     * Joins the formatted timeframes with "; ": three frames A, B, C give "A; B; C", and an empty
     * iterable gives an empty string.
     */
    static class TimeFrameListFormatter implements Function<Iterable<Timeframe>, String> {
        private TimeframeFormatter fmt = new TimeframeFormatter();
        private String delim = "; ";
        @Override
        public String apply(Iterable<Timeframe> tfs) {
            StringBuilder sb = new StringBuilder();
            for (Timeframe tf : tfs) {
                // The delimiter is added only once something has been written, so it appears
                // between entries and not before the first.
                if (sb.length() > 0) {
                    sb.append(delim);
                }
                sb.append(fmt.apply(tf));
            }
            return sb.toString();
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    // Load info from FFMPEG and update the list of durations, then rebuild the camera tabs
    static class UpdateDurationsUsingFFMPEG extends VideoSetupControllerParented implements Runnable, GCFMCallbackFactory.Stoppable {
        /**
         * Initialized in the constructor with the FFMPEG executable taken from the file manager's
         * file system settings.
         */
        final GetFileSpecs getFileSpecs = new GetFileSpecs();
        final UpdateTabs updateTabs;

        private UpdateDurationsUsingFFMPEG(VideoSetupController owner) throws Exception {
            super(owner);
            // Posted to the JavaFX thread when the loop finishes, because rebuilding the tabs
            // touches UI nodes.
            this.updateTabs = new UpdateTabs(this.parent);
            
            FFMPEG ffmpeg = new FFMPEG(parent.getGCFileManager().fs.getFFMPEG());
            this.getFileSpecs.init(ffmpeg);
        }
        
        /**
         * Holds the start time in milliseconds while running and 0 otherwise; stop() zeroes it,
         * and the loop checks it before each file.
         */
        private long continueLoading = 0;
        @Override
        public boolean isRunning() {
            return this.continueLoading > 0;
        }
        @Override
        public void stop() {
            this.continueLoading = 0;
        }
        @Override
        public long runtime() {
            if (this.continueLoading == 0) {
                return 0;
            } else {
                return System.currentTimeMillis() - this.continueLoading;
            }
        }

        /**
         * Entry point for the worker thread; any exception is passed to the file manager's handler
         * with this class name as context.
         */
        @Override
        public void run() {
            try {
                execute();
            } catch (Exception e) {
                parent.getGCFileManager().handleException(e, "UpdateDurationsUsingFFMPEG");
            }
        }

        /**
         * Refreshes one file's duration; used after a trim without running the whole loop. A
         * duration of zero or less leaves the earlier value in place.
         */
        public void updateDurationsFromFileSpecs(VideoImportFile vf) throws Exception {
            GetFileSpecs.GetFileSpecsOutput output = this.getFileSpecs.exec(vf.mp4);
            if (output.durationMSecs() > 0) {
                vf.setDurationMSecs(output.durationMSecs());
            }
        }

        /**
         * Static, so it is shared by every instance; it holds the start time of the running load,
         * and 0 means none is running.
         */
        private static long onlyOneStarted = 0;
        public void execute() throws Exception {
            // This return happens before the try block, so it neither resets the progress nor
            // posts updateTabs.
            if (UpdateDurationsUsingFFMPEG.onlyOneStarted > 0) {
                return; // only one this object can be started at once.
            }
            UpdateDurationsUsingFFMPEG.onlyOneStarted = System.currentTimeMillis();
            this.continueLoading = System.currentTimeMillis();
            try {
                // Progress is the share of files probed; with 4 MP4 files in total, the first
                // probe sets 0.25 and the last sets 1.0.
                int totalToDo = this.parent.wiz.getNumberOfMP4Files();
                int totalDone = 0;
                for (WizardCameraInfo cam : this.parent.wiz.cameraDirs) {
                    for (VideoImportFile vf : cam.mp4Files) {
                        // Returning here still runs the finally block, but it skips the runLater
                        // below, so a stopped load does not rebuild the tabs.
                        if (this.continueLoading == 0) {
                            return;
                        }
                        GetFileSpecs.GetFileSpecsOutput output = this.getFileSpecs.exec(vf.mp4);
                        totalDone++;
                        this.parent.getGCFileManager().setProgress((double)totalDone / (double) totalToDo);
                        // Only a positive duration replaces the file's stored value.
                        if (output.durationMSecs() > 0) {
                            vf.setDurationMSecs(output.durationMSecs());
                        }
                    }
                }
            } finally {
                // Runs on every exit from the loop, including exceptions, so another load can
                // start and the progress gets the -1 value.
                this.continueLoading = 0;
                UpdateDurationsUsingFFMPEG.onlyOneStarted = 0;
                this.parent.getGCFileManager().setProgress(-1);
            }
            // Only reached when every file was probed without a stop or exception.
            GCFileManager.runLater.accept(this.updateTabs);
        }
    }
    
    /////////////////////////////////////////////////////////////////////////////
    // Update tab pane with camera tabs
    // manage the ui enabled/disabled virtual state
    static class UpdateTabs extends VideoSetupControllerParented implements Runnable {
        private UpdateTabs(VideoSetupController owner) {
            super(owner);
        }
        @Override
        public void run() {
            try {
                execute();
            } catch (Exception e) {
                parent.getGCFileManager().handleException(e, "UpdateTabs");
            }
        }
        
        /**
         * Clears the tab pane, adds one tab per camera directory, then one disabled tab per
         * switched-off serial. Those disabled tabs carry no controller, which is why the
         * controller lookups skip disabled tabs.
         */
        public void execute() throws Exception {
            // create the video import table components
            this.parent.tabPane.getTabs().clear();
            for (WizardCameraInfo cam : parent.wiz.cameraDirs) {
                VideoSetupOneCameraController controller = this.parent.newCameraTab(cam);
                this.parent.tabPane.getTabs().add(controller.tab);
            }
            for (String serial : parent.wiz.switchedOff) {
                Tab switchedOff = new Tab(serial);
                switchedOff.setDisable(true);
                this.parent.tabPane.getTabs().add(switchedOff);
            }
            
            // Loading is finished, so Load Videos and the wizard button are enabled again.
            this.parent.uiState.setLoadStatus(false);
        }
    }

    /**
     * Clears and refills the camera-ID header lookup from the current project's raw count
     * metadata; called when a directory loads and again after a touch-counter session.
     */
    private void reloadCountedFiles() throws Exception {
       getHeader.clear();
       getCurrentProject().counts().iterateRawCountMetaData(getHeader);
    }
    
    /**
     * Resets the UI, then builds wiz from rootdir's subdirectories, loads each camera's header and
     * video files, and starts the duration loader. A null or missing directory leaves the screen
     * cleared, with a message only for the missing case.
     */
    private void initDir(File rootdir, boolean updateOnThread) throws Exception {
        this.uiState.clearToStart();
        this.player.stop();
        // check if nothing is chosen
        if (rootdir == null) {
            return;
        }
        
        // check if the dir are existing
        if (!rootdir.exists()) {
            this.lbMessage.setText("Directory not found: "+rootdir.getAbsolutePath());
            return;
        }
        
        lbDirectory.setText(rootdir.getAbsolutePath());

        // Search for all subdirectories
        this.wiz = new WizardAllInfo(rootdir);
        for (File f : rootdir.listFiles()) {
            if (f.isDirectory()) {
                // For example, a folder "CAM01" is added as a camera, while "CAM01-" is recorded
                // as switched off and later shown as a disabled tab.
                if (!f.getName().endsWith("-")) {
                    this.wiz.addDir(f);
                } else {
                    this.wiz.addSwitchedOff(f);
                }
            }
        }
        // Must run before the loop below, which looks up each camera's header by its ID.
        this.reloadCountedFiles();
        
        // load the mp4 and avi files of each camera dir
        for (WizardCameraInfo cam : wiz.cameraDirs) {
            RawTrafficDataHeader header = getHeader.getHeader(cam.getCameraID());
            cam.setHeader(header);
            
            VideoImportFileUtils.loadMP4s(cam.dir, false, true, cam.mp4Files);
            VideoImportFileUtils.loadAVIs(cam.dir, false, cam.aviFiles);
            
            // Each file gets its camera's station and camera ID and the shared header lookup,
            // which the UI state and touch-counter actions use later.
            for (VideoImportFile f : cam.mp4Files) {
                f.stationID = cam.getStationID();
                f.setCameraID(cam.getCameraID());
                f.getLoadFileInfo = this.getHeader;
            }
            for (VideoImportFile f : cam.aviFiles) {
                f.stationID = cam.getStationID();
                f.setCameraID(cam.getCameraID());
                f.getLoadFileInfo = this.getHeader;
            }
        }
        // Clears the selected-file label and disables the trim, open and Load Videos buttons while
        // loading.
        this.uiState.isInitializing();
        
        if (this.wiz.getNumberOfValidCameraDirs() == 0) {
            this.lbMessage.setText("No videos found");
        }

        // Disables loading, the wizard and Select Timeframe until UpdateTabs calls
        // setLoadStatus(false).
        this.uiState.setLoadStatus(true);
        
        // Load records from FFMPEG
        this.updateDurations = new UpdateDurationsUsingFFMPEG(this);
        // true runs the loader on a new thread so the UI stays responsive; false probes every file
        // on the calling thread before returning.
        if (updateOnThread) {
            (new Thread(this.updateDurations)).start();
        } else {
            this.updateDurations.execute();
        }
    }
    
    /////////////////////////////////////////////////////////////////////////////
    // Controller of the user interface
    // handles when buttons should be enabled or disabled
    static class UIStateController extends VideoSetupControllerParented {
        private UIStateController(VideoSetupController owner) {
            super(owner);
        }
        /**
         * No file is selected, so trim, open and Load Videos are disabled.
         */
        public void isInitializing() {
             this._update(null, true, true);
        }
        /**
         * For example, a missing "a.mp4" shows "a.mp4 is missing!" and disables trim and open; an
         * existing file enables them.
         */
        public void changedSelectedFile(String name, boolean fileExists) {
            String label = name;
            if (!fileExists) {
                label += " is missing!";
            }
            this._update(label, !fileExists, false);
        }
        /**
         * Sets the label and buttons. countedFile is the counted data file found for the selected
         * video; if the lookup throws, it stays null.
         */
        private void _update(String selectedFile, boolean disableTrimAndOpen, boolean disableLoadVideos) {
            RawTrafficDataPlusFilename countedFile = null;
            try {
                countedFile = parent.getHeader.apply(parent.selectedFile);
            } catch (Exception e ) {
                
            }

            this.parent.lbSelectedFile.setText(selectedFile);
            this.parent.btnTrimSelectedFileStart.setDisable(disableTrimAndOpen);
            this.parent.btnTrimSelectedFileEnd.setDisable(disableTrimAndOpen);
            this.parent.btnOpenSelectedFile.setDisable(disableTrimAndOpen);
            this.parent.btnLoadVideos.setDisable(disableLoadVideos);
            // The wizard is enabled only when at least one tagged video exists across all enabled
            // camera tabs.
            this.parent.btnExecuteWizard.setDisable(countTags() == 0);
            parent.btnOpenTouchCounterReadonly.setDisable(countedFile == null);
            
            // These branches decide the final state of both touch-counter buttons: both are
            // disabled unless the selected file has a station ID and a camera ID, and then
            // read-only also needs a counted file.
            if (parent.selectedFile == null) {
                parent.btnOpenTouchCounter.setDisable(true);
                this.parent.btnOpenTouchCounterReadonly.setDisable(true);
            } else if (parent.selectedFile.stationID == null || 
                       parent.selectedFile.getCameraID() == null) {
                parent.btnOpenTouchCounter.setDisable(true);
                this.parent.btnOpenTouchCounterReadonly.setDisable(true);
            } else {
                parent.btnOpenTouchCounter.setDisable(false);            
                this.parent.btnOpenTouchCounterReadonly.setDisable(countedFile == null);
            }
        }
        /**
         * Runs whenever a camera tab reports its summary through OnRefreshCameraEvent.
         */
        public void updateCamera(VideoSetupOneCameraController.OneCameraFileSummary cameraSummary) {
            // trimming needs a selected file
            boolean disableTrimSelectedFile = (this.parent.selectedFile == null);
            this.parent.btnTrimSelectedFileStart.setDisable(disableTrimSelectedFile);
            this.parent.btnTrimSelectedFileEnd.setDisable(disableTrimSelectedFile);
            
            // the wizard needs tagged videos
            if (cameraSummary.tags.videos > 0) {
                this.parent.btnExecuteWizard.setDisable(false);
            } else {
                this.parent.btnExecuteWizard.setDisable(countTags() == 0);
            }
        }

        /**
         * Adds up the tag totals of every enabled camera tab and returns the number of tagged
         * videos; it is 0 when no tabs exist.
         */
        private int countTags() {
            VideoSetupOneCameraController.VideoImportFileCountedTotals tags = new VideoSetupOneCameraController.VideoImportFileCountedTotals();
            for (VideoSetupOneCameraController controller : this.parent.getCameraControllers()) {
                tags.add(controller.getSummary().tags);
            }
            return tags.videos;
        }
        
        /**
         * Empties the labels and tabs and disables the wizard; lbDirectory becomes null, which
         * onClickLoadVideos checks before using it as the initial directory.
         */
        public void clearToStart() {
            this.parent.lbMessage.setText(null);
            this.parent.lbDirectory.setText(null);

            this.parent.tabPane.getTabs().clear();
            
            this.parent.btnExecuteWizard.setDisable(true);
        }
        /**
         * Select Timeframe stays disabled after loading unless the timeframe filter is completely
         * set.
         */
        public void setLoadStatus(boolean isLoading) {
            this.parent.btnLoadVideos.setDisable(isLoading);
            if (isLoading) {
                this.parent.btnExecuteWizard.setDisable(true);
                this.parent.btnSelectTimeframe.setDisable(true);
            } else {
                this.parent.btnExecuteWizard.setDisable(false);
                this.parent.btnSelectTimeframe.setDisable(!this.parent.timeframes.isCompletelySet());
            }
        }
    }

    // Finds an image thumbnail from disk - this currently just retrieves the image from the currently selected player
    static class FindImageFromDisk extends VideoSetupControllerParented implements BiFunction<String, String, Image> {
        public FindImageFromDisk(VideoSetupController owner) {
            super(owner);
        }
        @Override
        public Image apply(String stationID, String cameraID) {
            try {
                return this.get(stationID, cameraID);
            } catch (Exception e) {
                return null;
            }
        }
        public Image get(String stationID, String cameraID) throws IOException {
            return this.parent.player.getImage();
        }
    }
    
    /**
     * Loads a fresh camera view from FXML for each camera and wraps it in a tab titled with the
     * camera ID. The controller is stored as the tab's user data, which getCameraControllers and
     * getCameraController cast back.
     */
    private VideoSetupOneCameraController newCameraTab(WizardCameraInfo camera) throws IOException {
        FXMLLoader loader = this.getGCFileManager().resources.newFXMLLoader("/solvedex/filemanager/VideoSetupOneCamera.fxml");
        Parent root = loader.load();
        VideoSetupOneCameraController result = loader.getController();
        result.initCamera(camera, onSelectVideoFile, onCameraEvent, onRefreshEvent, findImage, setHeader);

        result.tab = new Tab();
        result.tab.setText(camera.getCameraID());
        result.tab.setContent(root);
        result.tab.setUserData(result);
        return result;
    }

    /**
     * Records the file as selected, plays it if its MP4 exists or stops the player if not, then
     * updates the buttons for that state.
     */
    private void showSelectedMP4(VideoImportFile f) {
        this.selectedFile = f;
        if (f.mp4.exists()) {
            this.player.view(f.mp4, false);
        } else {
            this.player.stop();
        }
        this.uiState.changedSelectedFile(f.getName(), f.mp4.exists());
    }
    /**
     * Shows an arbitrary MP4 that is not a listed import file; a missing file is ignored.
     * selectedFile is cleared, so trim and touch-counter actions return early for this file.
     */
    private void showSelectedMP4(File mp4) {
        if (!mp4.exists()) return;
        this.selectedFile = null;
        this.uiState.changedSelectedFile(mp4.getName(), mp4.exists());
        this.player.view(mp4, true);
    }
    

    static class OnSelectVideoFile extends VideoSetupControllerParented implements Consumer<VideoImportFile> {
        private OnSelectVideoFile(VideoSetupController owner) {
            super(owner);
        }
        @Override
        public void accept(VideoImportFile f) {
            // A null selection is ignored, so the previous selection and playback stay as they
            // are.
            if (f == null) return;
            this.parent.showSelectedMP4(f);
        }
    }

    static class OnRefreshCameraEvent extends VideoSetupControllerParented implements Consumer<VideoSetupOneCameraController.OneCameraFileSummary> {
        private OnRefreshCameraEvent(VideoSetupController owner) {
            super(owner);
        }
        @Override
        public void accept(VideoSetupOneCameraController.OneCameraFileSummary caller) {
            this.parent.uiState.updateCamera(caller);
        }
    }

    /**
     * Runs the tab action named by event for cam. r holds the reopen runnable from execClose, and
     * the finally block runs it even on an early return or failure; errors are reported together
     * with the event.
     */
    static class OnCameraEventImpl extends VideoSetupControllerParented implements BiConsumer<VideoSetupOneCameraController.CameraEventEnum, WizardCameraInfo> {
        private OnCameraEventImpl(VideoSetupController owner) {
            super(owner);
        }
        @Override
        public void accept(VideoSetupOneCameraController.CameraEventEnum event, WizardCameraInfo cam) {
            try {

                Runnable r = null;
                try {
                    switch (event) {
                        case join:
                            // Join concatenates the camera's tagged MP4s in list order into a
                            // default output file, and shows that file in the file explorer when
                            // the action reports success; with no tagged files nothing happens.
                            List<File> files = cam.getTaggedMP4Files();
                            if (files.size() == 0) return;
                            
                            VideoConcatenateAction action = new VideoConcatenateAction();
                            action.init(parent);
                            // The window is closed only after the action is initialized and before
                            // it executes, so the user cannot interact with this screen while it
                            // runs.
                            r = this.parent.execClose();
                            File resultMP4 = action.getDefaultOutputMP4(cam.getCameraID());

                            boolean result = action.execute(files, resultMP4);
                            if (result) {
                                this.parent.getGCFileManager().showFileInExplorer(resultMP4);
                            }
                            break;

                        case timelapseview:
                            // Uses the File overload, so nothing happens if the combined timelapse
                            // has not been built yet.
                            this.parent.showSelectedMP4(cam.getCombinedTimelapse());
                            break;

                        case timelapsebuild:
                            // Builds the camera's combined timelapse from its tagged MP4s, writing
                            // to the same file that timelapseview shows.
                            files = cam.getTaggedMP4Files();
                            if (files.size() == 0) return;

                            File timelapse = cam.getCombinedTimelapse();
                            VideoTimelapseAction action2 = new VideoTimelapseAction();
                            action2.init(parent);
                            r = this.parent.execClose();
                            action2.execute(files, timelapse);
                            break;

                        case convertavi2mp4:
                            files = new ArrayList<>();
                            if (files.size() == 0) return;

                            VideoConvertAVIToMP4Action action3 = new VideoConvertAVIToMP4Action();
                            action3.init(parent);
                            r = this.parent.execClose();
                            action3.execute(files);
                            break;
                    }
                } finally {
                    if (r != null) {
                        r.run();
                    }
                }
            } catch (Exception e) {
                this.parent.handleError(e, event);
            }
        }
    }
    

    /////////////////////////////////////////////////////////////////////////////
    // USER ACTIONS

    @FXML
    private void onClickLoadVideos(ActionEvent evt) {
        // The window title comes from the resource bundle, and the directory dialog's title is
        // built from it.
        String title = this.getGCFileManager().resources.getString("menu.videotools.preparationwizard");

        // Taken before the dialog opens; the finally block reopens the window on every path,
        // including cancelling the dialog.
        Runnable reOpen = this.execClose();
        try {
            FileChooserWrapper dirChooser = getGCFileManager().popup.newDirChooser(title + ": Choose Top-Level Directory", getWindow());
            // Starts the dialog in the directory loaded last, if any; clearToStart sets this label
            // to null.
            if (this.lbDirectory.getText() != null) {
                dirChooser.setInitialDirectory(new File(this.lbDirectory.getText()));
            }

            File rootdir = dirChooser.showOpenDialog();

            // check if nothing is chosen
            if (rootdir == null) {
                return;
            }

            try {
                this.initDir(rootdir, true);
            } catch (Exception e) {
                this.handleError(e);
            }

        } finally {
            if (reOpen != null) {
                reOpen.run();
            }
        }
    }

    /**
     * Disabled tabs stand for switched-off cameras and have no controller, so they are skipped
     * before the cast.
     */
    private List<VideoSetupOneCameraController> getCameraControllers() {
        List<VideoSetupOneCameraController> result = new ArrayList<>();
        for(Tab t : this.tabPane.getTabs()) {
            if (!t.isDisabled()) {
                VideoSetupOneCameraController controller = (VideoSetupOneCameraController) t.getUserData();
                result.add(controller);
            }
        }
        return result;
    }

    /**
     * Returns the first enabled tab whose camera ID equals camID, or null when none matches.
     */
    private VideoSetupOneCameraController getCameraController(String camID) {
        for(Tab t : this.tabPane.getTabs()) {
            if (!t.isDisabled()) {
                VideoSetupOneCameraController controller = (VideoSetupOneCameraController) t.getUserData();
                if (controller.getCamera().getCameraID().equals(camID)) {
                    return controller;
                }
            }
        }
        return null;
    }
    

    @FXML
    private void onClickSelectTimeFrame(ActionEvent evt) {
        // Each enabled camera tab sets its tags from the shared timeframe filter.
        for (VideoSetupOneCameraController controller : this.getCameraControllers()) {
            controller.setTags(this.timeframes);
        }
    }
    
    @FXML
    private void onOpenWithBrowser(ActionEvent evt) {
        // Opens the selected MP4 through the file manager; nothing happens without a selection.
        if (this.selectedFile == null) return;
        
        try {
            this.getGCFileManager().exec(this.selectedFile.mp4);
        } catch (Exception e) {
            this.handleError(e);
        }        
    }
    
    /**
     * Returns the runnable from close() that callers run later to reopen the window, or null when
     * the window should stay open.
     */
    private Runnable execClose() {
        if (this.shouldCloseOnPopup) {
            return this.close();
        } else {
            return null;
        }        
    }

    /**
     * Trims the selected video at its start (true) or its end (false). It then updates the stored
     * size and duration, shows the trimmed file and refreshes its camera tab.
     */
    private void trimSelectedFile(boolean startOrEnd) {
        if (this.selectedFile == null) return;

        // Playback is stopped before the trim action works on the same file.
        this.player.stop();
        boolean didRun = false;

        Runnable openAgain = execClose();
        try {
            // trim and save
            VideoTrimAction action = new VideoTrimAction();
            action.init(this);

            try {
                // The file's current duration in seconds is passed to the trim action, so it
                // should match the file on disk.
                didRun = action.execute(startOrEnd, this.selectedFile.mp4, this.selectedFile.getDurationSeconds(), true);
            } catch (Exception e ) {
                this.handleError(e);
                // This return still runs the finally block below, so the window is reopened after
                // a failed trim.
                return;
            }

        } finally {
            if (openAgain != null) {
                openAgain.run();
            }
        }

        // A trim that did not run, for example because it was cancelled, leaves the file info and
        // tab unchanged.
        if (!didRun) return;

        this.selectedFile.setLength(this.selectedFile.mp4.length());

        try {
            // A fresh instance is created only for its FFMPEG probe; execute is not called, so the
            // shared running flag is not touched.
            UpdateDurationsUsingFFMPEG u = new VideoSetupController.UpdateDurationsUsingFFMPEG(this);
            // refresh the duration from ffmpeg
            u.updateDurationsFromFileSpecs(this.selectedFile);
        } catch (Exception e) {
            this.handleError(e);
        }
        
        // Read before showSelectedMP4(File), which sets selectedFile to null, so the camera tab
        // can still be found afterwards.
        String cameraID = this.selectedFile.getCameraID();
        this.showSelectedMP4(this.selectedFile.mp4);
        VideoSetupOneCameraController controller = this.getCameraController(cameraID);
        if (controller != null) {
            controller.refreshTable();
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////
    @FXML
    private void onClickTrimSelectedFileStart(ActionEvent evt) {
        this.trimSelectedFile(true);
    }
    
    @FXML
    private void onClickTrimSelectedFileEnd(ActionEvent evt) {
        this.trimSelectedFile(false);
    }
    
    @FXML
    private void onClickTouchCounterReadonly(ActionEvent evt) {
        // Opens the read-only touch counter only if the camera has a counted file and the video's
        // data file name is already in the file list; otherwise it returns silently.
        if (this.selectedFile == null) return;
        RawTrafficDataPlusFilenameAndTags fileForCamera = this.getHeader.getFile(this.selectedFile.getCameraID());
        
        if (fileForCamera == null) return;
        RawTrafficDataPlusFilename newFileForVideo = this.selectedFile.asRawTrafficData();
        FilesTableRowWrapper_File fileForVideo = this.getGCFileManager().getUIState().getFileFromName(newFileForVideo.fileName);
        
        if (fileForVideo == null) return;
        
        try {
            this.getGCFileManager().popupWindows.showTouchCounterLiteReadOnly(fileForVideo, this.selectedFile.mp4);
        } catch (Exception e) {
            this.handleError(e);
        }
    }    

    @FXML
    private void onClickTouchCounter(ActionEvent evt) {
        // Both a selection and a station ID are required before counting can start.
        if (this.selectedFile == null) return;
        if (this.selectedFile.stationID == null) return;
        
        RawTrafficDataPlusFilenameAndTags fileForCamera = this.getHeader.getFile(this.selectedFile.getCameraID());
        this.startCount(fileForCamera);

    }    
    /**
     * Builds a traffic data file for the selected video and copies header settings from the
     * camera's counted file. If that file is not listed yet, it is imported and the file list
     * reloaded. Then the touch counter is opened. selectedFile must be non-null here.
     */
    public void startCount(RawTrafficDataPlusFilenameAndTags fileForCamera) {
        if (fileForCamera == null) return;
        
        RawTrafficDataPlusFilename newFileForVideo = this.selectedFile.asRawTrafficData();
        // The copied header parts come from the camera's file: producer version, time settings,
        // channel banks, sensor groups and sensor list.
        newFileForVideo.data.header.F.FV.producerVersion = fileForCamera.data.header.F.FV.producerVersion;
        newFileForVideo.data.header.T.TC.copyFrom(fileForCamera.data.header.T.TC);
        // Set the channel banks from the camera's file
        newFileForVideo.data.header.S.setChannelsFrom(fileForCamera.data.header.S);
        // Set the sensor mappings from the camera's file
        newFileForVideo.data.header.S.SG.setFrom(fileForCamera.data.header.S.SG);
        newFileForVideo.data.header.S.SL.copyFrom(fileForCamera.data.header.S.SL);
        
        // Set vehicle class field - this should always be set
        newFileForVideo.data.header.VV.addField(VehicleFieldsEnum.vclass);

        // ensure there is an entry for this in the datafiles list
        FilesTableRowWrapper_File fileForVideo = this.getGCFileManager().getUIState().getFileFromName(newFileForVideo.fileName);

        // If the name is not listed yet, the data is imported and the list reloaded; a failed
        // reload is reported and the lookup below then decides.
        if (fileForVideo == null) {
            this.getGCFileManager().createFileImportHelper().importGCData(newFileForVideo);
            try {
                this.getGCFileManager().reloadFiles(true, false);
            } catch (Exception e) {
                this.handleError(e);
            }

            // Looked up again after the reload; if the file still cannot be found, counting is not
            // started.
            fileForVideo = this.getGCFileManager().getUIState().getFileFromName(newFileForVideo.fileName);
            if (fileForVideo == null) return;
        }

        
        try {
            this.getGCFileManager().popupWindows.showTouchCounterLite(fileForVideo, 1, this.selectedFile.mp4);
            
            // Afterwards the header lookup is rebuilt and the camera's tab is refreshed to reflect
            // the new counts.
            this.reloadCountedFiles();
            
            this.getCameraController(this.selectedFile.getCameraID()).refreshTable();
        } catch (Exception e) {
            this.handleError(e);
        }
    }    
    

    @FXML
    private void onClickExecuteWizard(ActionEvent evt) {
        // The wizard needs a loaded directory with at least one valid camera directory; otherwise
        // the click does nothing.
        if (this.wiz == null) return;
        
        if (this.wiz.getNumberOfValidCameraDirs() == 0) return;
        
        VideoCameraWizardAction action = new VideoCameraWizardAction(this.wiz);
        // The checkbox decides whether the wizard also builds timelapses.
        action.doTimeLapse = this.cbExecuteWizardTimelapse.isSelected();
        action.init(this);
        try {
            action.execute();
        } catch (Exception e) {
            this.handleError(e);
        }
    }
    
    /**
     * The camera-ID to counted-file lookup shared by every import file and by the UI state;
     * reloadCountedFiles refills it.
     */
    private final GetHeaderFromCameraID getHeader = new GetHeaderFromCameraID();
    ///////////////////////////////////////////////////////////////////////////
    // On camera ID changed
    final BiConsumer<WizardCameraInfo, StationSelectionInfo> setHeader = new RequestChangeStationCamera(this);

    /**
     * Holds the owning controller, so these static nested classes can reach its private fields and
     * methods through parent.
     */
    abstract static class VideoSetupControllerParented {
        protected final VideoSetupController parent;
        VideoSetupControllerParented(VideoSetupController owner) {
            this.parent = owner;
        }
    }

    /**
     * Called by a camera tab when a station or camera is chosen for a counted file; it renames
     * that file's camera ID in the project from its current ID to cam's ID.
     */
    static class RequestChangeStationCamera extends VideoSetupControllerParented implements BiConsumer<WizardCameraInfo, StationSelectionInfo> {
        RequestChangeStationCamera(VideoSetupController owner) {
            super(owner);
        }
        @Override
        public void accept(WizardCameraInfo cam, StationSelectionInfo t) {
            String currentCameraID = t.getCounterIdentifiers().getCameraID();
            try {
                this.parent.getCurrentProject().changeCameraID(t.getFilename(), currentCameraID, cam.getCameraID());
            } catch (Exception e) {
                this.parent.handleError(e);
            }
        }
    }
    
    /**
     * A click on the video area pauses a playing video and starts one that is paused or stopped.
     */
    static class ToggleMediaPlayer extends VideoSetupControllerParented implements EventHandler<MouseEvent> {
        public ToggleMediaPlayer(VideoSetupController owner) {
            super(owner);
        }
        @Override
        public void handle(MouseEvent event) {
            if (this.parent.player.isPlaying()) {
                this.parent.player.pause();
            } else {
                this.parent.player.play();
            }
        }
    }

    /**
     * Stops playback and any duration loader that is still running, so the FFMPEG loop ends at its
     * next file check.
     */
    static class DoCloseListener extends VideoSetupControllerParented implements EventHandler<WindowEvent> {
        protected DoCloseListener(VideoSetupController owner) {
            super(owner);
        }
        @Override
        public void handle(WindowEvent event) {
            this.parent.player.stop();
            if (this.parent.updateDurations != null) {
                this.parent.updateDurations.stop();
            }
        }
    }
    
    /**
     * Media errors from the player are reported with the exception's type as context.
     */
    static class HandleMediaError extends VideoSetupControllerParented implements MediaExceptionConsumer {
        public HandleMediaError(VideoSetupController owner) {
            super(owner);
        }
        @Override
        public void accept(MediaException e) {
            this.parent.handleError(e, e.getType());
        }
    }
}
