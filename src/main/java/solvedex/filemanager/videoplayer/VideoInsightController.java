/*
 * Drives a JavaFX review window that lists one camera's vehicle and event rows beside a player for
 * the matching video. setCamera loads the rows and gives each one the video whose time span
 * contains it, plus a shared highlighter. Double-clicking a row opens that video and seeks to just
 * before the vehicle; the MP4 is looked for in its recorded folder, then in a remembered
 * directory, then through a file chooser. While the video plays, a throttled time listener moves
 * the slider and refreshes the table so the highlight column tracks approaching vehicles. Dragging
 * the slider seeks the player, and the filename label records which video is loaded.
 */
package solvedex.filemanager.videoplayer;

import solvedex.domod.SolveDexProjectVideoFile;
import solvedex.filemanager.FileChooserWrapper;
import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.GCFileManagerAbstractController;
import solvedex.filemanager.MouseDoubleClickHandler;

import java.io.File;
import java.util.List;
import java.util.function.Function;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;
import javafx.scene.media.MediaView;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

import nortetec.ffmpeg.ConvertVideoFromEnum;

public class VideoInsightController extends GCFileManagerAbstractController {
    private Media media;
    /**
     * Replaced each time a different video file is opened; disposePlayer releases it.
     */
    private MediaPlayer player;

    @FXML
    private TableView<VehicleRecWrapper> tbVehicles;

    @FXML
    private TableColumn<VehicleRecWrapper, String> colHighlight;
    @FXML
    private TableColumn<VehicleRecWrapper, String> colDay;
    @FXML
    private TableColumn<VehicleRecWrapper, String> colDate;
    @FXML
    private TableColumn<VehicleRecWrapper, String> colTime;
    @FXML
    private TableColumn<VehicleRecWrapper, Integer> colChannel;
    @FXML
    private TableColumn<VehicleRecWrapper, Integer> colVehclass;
    @FXML
    private TableColumn<VehicleRecWrapper, String> colPicture;
    @FXML
    private TableColumn<VehicleRecWrapper, String> colComment;

    @FXML
    private Label lblCamera;

    @FXML
    private Label lblFilename;

    @FXML
    private Button btnPlayPause;

    @FXML
    private Button btnGoForward;

    @FXML
    private Button btnGoBack;

    @FXML
    private MediaView view;

    @FXML
    private Slider sliderTime;

    private MediaOnError onMediaError;
    private SeekIntoPlayer playerSeek;
    private GetFilesToReview getFiles;
    /**
     * One highlighter shared by every row; it reads this controller's player and filename label.
     */
    private VehicleHighlighter highlighter = new VehicleHighlighter(this);
    /**
     * Static, so the directory where a video was last found is remembered across controller
     * instances and searched before prompting.
     */
    private static File projectDirectory = null;

    //EVENT LISTENER FOR CLOSING THE VIDEO WINDOW
    public final EventHandler<WindowEvent> closeListener = new DoCloseListener(this);

    public void initialize() {
        onMediaError = new MediaOnError();

        playerSeek = new SeekIntoPlayer(this);
        // SeekIntoPlayer acts only while the slider is pressed, so the slider updates made by
        // VideoTimeListener do not loop back into seeks.
        sliderTime.valueProperty().addListener(playerSeek);

        getFiles = new GetFilesToReview(super.getGCFileManager());

        //populate table
        colHighlight.setCellValueFactory(new PropertyValueFactory<VehicleRecWrapper, String>("highlight"));
        // Each property name maps to a wrapper getter, e.g. "day" calls getDay and "vehclass"
        // calls getVehclass.
        colDay.setCellValueFactory(new PropertyValueFactory<VehicleRecWrapper, String>("day"));
        colDate.setCellValueFactory(new PropertyValueFactory<VehicleRecWrapper, String>("date"));
        colTime.setCellValueFactory(new PropertyValueFactory<VehicleRecWrapper, String>("time"));
        colChannel.setCellValueFactory(new PropertyValueFactory<VehicleRecWrapper, Integer>("channel"));
        colVehclass.setCellValueFactory(new PropertyValueFactory<VehicleRecWrapper, Integer>("vehclass"));
        colPicture.setCellValueFactory(new PropertyValueFactory<VehicleRecWrapper, String>("picture"));

        // double-click handler
        tbVehicles.setRowFactory(table -> {
            final TableRow<VehicleRecWrapper> row = new TableRow<>();
            // Each row gets its own handler, bound to that row so the clicked item can be read
            // when the event fires.
            row.setOnMouseClicked(new DoubleClickedVehicleRecWrapper(this, row));
            return row;
        });

    }

    private File searchInDir(File dir, String fileName) {
        // listFiles returns null when dir is not a directory or cannot be read; that case gives
        // null, and otherwise names are matched case-insensitively against direct entries only.
        final File[] otherFiles = dir.listFiles();
        if (otherFiles == null) {
            return null;
        }
        for (File otherFile : otherFiles) {
            if (otherFile.getName().equalsIgnoreCase(fileName)) {
                return otherFile;
            }
        }
        return null;
    }

    private File searchForMP4(SolveDexProjectVideoFile vcf) {
        if (vcf == null) {
            return null;
        }
        // Showing the camera ID is a side effect of every lookup, even when no file is found.
        lblCamera.setText(vcf.getCameraID());
        File file;

        // look for the file
        file = new File(vcf.getOriginalDirectory(), vcf.getName());
        // Lookup order: the recorded directory, then projectDirectory, then a file chooser; any
        // hit found after the first step updates projectDirectory for later videos.
        if (file.exists()) {
            return file;
        }

        // look in project directory
        if (projectDirectory != null) {
            file = searchInDir(projectDirectory, vcf.getName());
            if (file != null) {
                projectDirectory = file.getParentFile();
                return file;
            }
        }

        // ask for the file
        final FileChooserWrapper fileChooser = getGCFileManager().popup.newFileChooser(null, getWindow());
        fileChooser.setInitialDirectory(projectDirectory);
        fileChooser.addExtensionFilter(ConvertVideoFromEnum.mp4);
        File f = fileChooser.showOpenDialog();
        if (f == null) {
            return null;
        }
        // If the user picks a file with a different name, that file's directory is searched for
        // the expected name instead.
        if (f.getName().equalsIgnoreCase(vcf.getName())) {
            projectDirectory = f.getParentFile();
            return f;
        }

        // check whether other files in the dir that was specified might be relevant
        f = searchInDir(f.getParentFile(), vcf.getName());
        if (f != null) {
            projectDirectory = f.getParentFile();
            return f;
        }

        return f;
    }

    /**
     * stop any video that is playing
     */
    private void disposePlayer(boolean clearVehicleTable) {
        if (player != null) {
            // Clearing the filename label below makes the next setupVideoAtTime treat any video as
            // new and build a fresh player.
            player.dispose();
        }
        view.setVisible(false);
        lblFilename.setText(null);
        if (clearVehicleTable) {
            tbVehicles.getItems().clear();
        }
    }

    private String getCurrentCameraID() {
        return lblCamera.getText();
    }

    private String getCurrentFilename() {
        return lblFilename.getText();
    }

    public void setCamera(String cameraID) {
        // Re-selecting the current camera reloads only when the table is empty; a different camera
        // stops playback, clears the table and loads that camera's rows.
        if (cameraID.equalsIgnoreCase(getCurrentCameraID())) {

            // already set?
            if (tbVehicles.getItems().size() == 0) {
                // no data
                loadVehicles(cameraID);
            }

            return;
        }

        disposePlayer(true);
        lblCamera.setText(cameraID);
        loadVehicles(cameraID);
    }

    private void loadVehicles(String cameraID) {
        try {
            // Videos come from the current project's database and rows from GetFilesToReview; any
            // failure goes to the file manager's handler with the camera ID and leaves the table
            // as it was.
            final List<SolveDexProjectVideoFile> videos = this.getGCFileManager().getCurrentProject().getPs().dbfile().getAllVideos(null, cameraID);
            final List<VehicleRecWrapper> vehs = getFiles.getAllVehicles(cameraID);

            // add the video file watching
            for (VehicleRecWrapper v : vehs) {

                for (SolveDexProjectVideoFile vcf : videos) {
                    // When several videos span a row's time, the last match in the list wins
                    // because the loop does not stop early.
                    if (vcf.spansTime(v.getTimeMSecs())) {
                        v.vcf = vcf;
                    }
                }

                // add the video class watcher
                v.setHighlighter(highlighter);
            }
            tbVehicles.getItems().setAll(vehs);
        } catch (Exception ex) {
            super.getGCFileManager().handleException(ex, cameraID);
        }
    }

    private void setIsPlaying() {
        // Forward and back are enabled only in the playing state.
        btnPlayPause.setText("||");
        btnGoForward.setDisable(false);
        btnGoBack.setDisable(false);
    }

    private void setIsPaused() {
        btnPlayPause.setText(">");
        btnGoForward.setDisable(true);
        btnGoBack.setDisable(true);
    }

    private void setVideoForVehicle(VehicleRecWrapper veh) {
        // A row without a video stops playback but keeps the table; otherwise the instant jump
        // starts 800 ms before the vehicle.
        if (veh == null || veh.vcf == null) {
            disposePlayer(false);
            return;
        }
        try {
            JumpToVehicleBehaviorEnum.instant.exec(veh, this);
        } catch (Exception e) {
            super.handleError(e);
        }
    }

    /**
     * time-travel to the given place in the video
     */
    private void setupVideoAtTime(SolveDexProjectVideoFile vcf, long msecsFromStart) throws Exception {
        // A new player is built only when the requested video differs from the one named in the
        // label; the same video only gets a seek.
        if (!vcf.getName().equalsIgnoreCase(getCurrentFilename())) {

            disposePlayer(false);
            lblFilename.setText(vcf.getName());
            // The label's user data holds the loaded video so VehicleHighlighter can add its start
            // time to the player position.
            lblFilename.setUserData(vcf);

            final File file = searchForMP4(vcf);
            // When no file is found or the chooser is cancelled, nothing is played and the button
            // state is left unchanged.
            if (file == null) {
                return;
            }

            // launch player
            media = new Media(file.toURI().toString());
            player = new MediaPlayer(media);
            player.setOnError(onMediaError);
            view.setMediaPlayer(player);
            view.setVisible(true);
            // Every position change of this player feeds VideoTimeListener.
            player.currentTimeProperty().addListener(new VideoTimeListener(this));
            player.play();
        }

        // show button-state
        setIsPlaying();

        // play from a set time
        if (msecsFromStart >= 0) {
            Runnable timerTask = new MovePlayerToTimerTask(player, msecsFromStart);
            GCFileManager.runLater.scheduleTimerRunLater(timerTask, 1200);
        }
    }

    /*---------------------------------------------------------------------*

         Events Handlers

    *---------------------------------------------------------------------*/
    @FXML
    private void btnClickedVideo(MouseEvent evt) { //EVENT TO TOGGLE PLAY/PAUSE WHEN CLICKING ON THE VIDEO
        clickedPlayPause();
    }

    @FXML
    private void btnClickedPlayPause(ActionEvent evt) {
        clickedPlayPause();
    }

    private void clickedPlayPause() {
        if (player == null) {
            return;
        }
        // Only PLAYING, HALTED, STOPPED and PAUSED are handled; other statuses such as READY leave
        // the click without effect.
        MediaPlayer.Status status = player.getStatus();

        if (status == MediaPlayer.Status.PLAYING) {
            // if the video is finished playing reset to the beginning
            if (player.getCurrentTime().greaterThanOrEqualTo(player.getTotalDuration())) {
                player.seek(player.getStartTime());
                player.play();
            } else {
                player.pause();
                setIsPaused();
            }
        }
        if (status == MediaPlayer.Status.HALTED
                || status == MediaPlayer.Status.STOPPED
                || status == MediaPlayer.Status.PAUSED) {
            player.play();
            setIsPlaying();
        }
    }

    @FXML
    private void btnClickedGoForward(ActionEvent evt) {
        if (player == null) {
            return;
        }
        Duration oneMinute = new Duration(60000);
        // Moves one minute ahead of the current position, e.g. 2:30 goes to 3:30.
        Duration nextTime = player.getCurrentTime().add(oneMinute);
        player.seek(nextTime); //SELECT NEW VIDEO TIME PLAYING
    }

    @FXML
    private void btnClickedGoBack(ActionEvent evt) {
        if (player == null) {
            return;
        }
        Duration oneMinute = new Duration(60000);
        // Moves one minute back from the current position, e.g. 2:30 goes to 1:30.
        Duration nextTime = player.getCurrentTime().subtract(oneMinute);
        player.seek(nextTime); //SELECT NEW VIDEO TIME PLAYING
    }

    /**
     * action when double-clicking on a vehicle in the table
     */
    static class DoubleClickedVehicleRecWrapper extends MouseDoubleClickHandler<VehicleRecWrapper> {
        private final VideoInsightController parent;

        private DoubleClickedVehicleRecWrapper(VideoInsightController parent, TableRow<VehicleRecWrapper> row) {
            super(row);
            this.parent = parent;
        }

        @Override
        public void handleDoubleClick(MouseEvent event) {
            // setVideoForVehicle treats a null item by stopping playback.
            parent.setVideoForVehicle(getItem());
        }
    }

    static class DoCloseListener implements EventHandler<WindowEvent> {
        private final VideoInsightController parent;

        protected DoCloseListener(VideoInsightController parent) {
            this.parent = parent;
        }

        @Override
        public void handle(WindowEvent event) {
            // Closing the window releases the player and empties the table.
            parent.disposePlayer(true);
        }
    }

    static class SeekIntoPlayer implements InvalidationListener {
        private final VideoInsightController parent;

        protected SeekIntoPlayer(VideoInsightController parent) {
            this.parent = parent;
        }

        @Override
        public void invalidated(Observable ov) {
            if (parent.player == null) {
                return;
            }
            if (parent.sliderTime.isPressed()) { // it would set time
                // The slider holds a percentage of the media duration, e.g. 25 on a 10-minute
                // video seeks to 2:30.
                Duration value = parent.player.getMedia().getDuration().multiply(parent.sliderTime.getValue() / 100.0);
                parent.player.seek(value);
            }
        }
    }

    /**
     * Installed as the player's error handler, so media errors cause no reaction.
     */
    static class MediaOnError implements Runnable {
        @Override
        public void run() {
            // media errors are ignored
        }
    }

    /**
     * Lead times before the vehicle: 800 ms, 3 s or 5 s; only instant is used in this controller.
     */
    enum JumpToVehicleBehaviorEnum {
        instant {
            @Override
            protected void exec(VehicleRecWrapper veh, VideoInsightController vic) throws Exception {
                exec(800, veh, vic);
            }
        },
        three_seconds {
            @Override
            protected void exec(VehicleRecWrapper veh, VideoInsightController vic) throws Exception {
                exec(3 * 1000, veh, vic);
            }
        },
        five_seconds {
            @Override
            protected void exec(VehicleRecWrapper veh, VideoInsightController vic) throws Exception {
                exec(5 * 1000, veh, vic);
            }
        };

        protected final void exec(long PRE, VehicleRecWrapper veh, VideoInsightController parent) throws Exception {
            // This is the vehicle's offset inside the video, reduced by the lead time and clamped
            // at 0. With instant, a vehicle 10,000 ms in gives 9,200, and one 500 ms in gives 0. A
            // vehicle before the video start keeps its negative offset, which setupVideoAtTime
            // reads as no seek.
            long msecsFromStart = veh.getTimeMSecs() - veh.vcf.getTime();
            if (msecsFromStart >= 0) {
                msecsFromStart -= PRE;
                if (msecsFromStart < 0) {
                    msecsFromStart = 0;
                }
            }
            parent.setupVideoAtTime(veh.vcf, msecsFromStart);
        }

        protected abstract void exec(VehicleRecWrapper veh, VideoInsightController vic) throws Exception;
    }

    static class MovePlayerToTimerTask implements Runnable {
        private final Duration msecs;
        private final MediaPlayer player;

        private MovePlayerToTimerTask(MediaPlayer mediaPlayer, long startMsecs) {
            // The Duration constructor takes milliseconds.
            this.msecs = new Duration(startMsecs);
            this.player = mediaPlayer;
        }

        @Override
        public void run() {
            player.seek(msecs);
        }
    }

    /**
     * tell surrounding infrastructure how close we are to the next vehicle
     */
    static class VehicleHighlighter implements Function<Long, Integer> {
        private final VideoInsightController parent;

        private VehicleHighlighter(VideoInsightController parent) {
            this.parent = parent;
        }

        private long getCurrentPlayerTime() {
            SolveDexProjectVideoFile vcf = (SolveDexProjectVideoFile) parent.lblFilename.getUserData();
            if (vcf == null) {
                return 0;
            }
            // The absolute position is the player position plus the video's start time; with no
            // video loaded the result is 0, which apply turns into no highlight.
            return (long) parent.player.getCurrentTime().toMillis() + vcf.getTime();
        }

        @Override
        public Integer apply(Long t) {
            long currentTime = getCurrentPlayerTime();
            if (currentTime == 0) {
                return -1;
            }

            // the time until the vehicle arrives
            return getLevel(t - currentTime);
        }

        /**
         * Buckets the time left into whole seconds: 2,400 ms gives 2 and 999 gives 0, while 4,000
         * or more, or a negative value for a vehicle already passed, gives -1.
         */
        private int getLevel(long msecs_before_arrival) {
            if (msecs_before_arrival >= 4000) {
                return -1; // 4+ seconds away
            }
            if (msecs_before_arrival >= 3000 && msecs_before_arrival < 4000) {
                return 3; // 3 seconds away
            }
            if (msecs_before_arrival >= 2000 && msecs_before_arrival < 3000) {
                return 2; // 2 seconds away
            }
            if (msecs_before_arrival >= 1000 && msecs_before_arrival < 2000) {
                return 1; // 1 second away
            }
            if (msecs_before_arrival >= 0 && msecs_before_arrival < 1000) {
                return 0; // less than a second away
            }
            return -1;
        }

    }

    /**
     * keep the time slider and the vehicle table in step with the playing video
     */
    static class VideoTimeListener implements ChangeListener<Duration>, Runnable {
        private final VideoInsightController parent;

        private VideoTimeListener(VideoInsightController parent) {
            this.parent = parent;
        }

        /**
         * Throttle state: the slider and table refresh at most once every 800 ms, however often
         * the player time changes.
         */
        private long lastCycleTime = 0;
        private boolean shouldRefresh(long interval) {
            return (System.currentTimeMillis() - lastCycleTime) > interval;
        }

        @Override
        public void run() {

            if (shouldRefresh(800)) {

                // Scales to the slider's 0–100 range, e.g. 90 s into a 360 s video gives 25.
                double fraction = parent.player.getCurrentTime().toMillis() / parent.player.getTotalDuration().toMillis() * 100.0;
                parent.sliderTime.setValue(fraction);

                // Refreshing makes every visible row re-read getHighlight, so the proximity
                // markers follow the playing video.
                parent.tbVehicles.refresh();

                lastCycleTime = System.currentTimeMillis();

            }
        }

        @Override
        public void changed(ObservableValue<? extends Duration> observable, Duration oldValue, Duration newValue) {
            // The update is handed to runLater rather than done inside the listener.
            GCFileManager.runLater.accept(this);
        }

    }
}
