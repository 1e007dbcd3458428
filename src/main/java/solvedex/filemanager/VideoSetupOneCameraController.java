/*
 * JavaFX controller for one camera's video files: it shows them in a table with a tag checkbox on
 * each row, totals all files and tagged files into labels, and shows the camera's assigned
 * station. FXML runs initialize first; initCamera must then run before any refresh, because
 * refreshUI reads the camera and its station. initCamera fills the table and stores the callbacks
 * through which selection changes, button clicks, the chosen station and each new summary are
 * passed back to the owner. Tags are changed by the checkboxes, select all or setTags; each change
 * is written to the VideoImportFile and the summary is rebuilt, which also enables join and
 * timelapse rebuild only when at least two files are tagged.
 */
package solvedex.filemanager;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.domod.TimeframeFilter;
import solvedex.filemanager.scripts.videotools.StationSelectionInfo;
import solvedex.filemanager.scripts.videotools.VideoImportFile;
import solvedex.filemanager.scripts.videotools.WizardCameraInfo;
import solvedex.project.RawTrafficDataHeaderReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.util.Callback;

/**
 * Video files and station setup of one camera
 */
public class VideoSetupOneCameraController extends GCFileManagerAbstractController {

    protected Tab tab;
    @FXML
    private TableView<VideoImportFile> tbFiles;

    @FXML
    private TableColumn<VideoImportFile, CheckBox> tcFileTag;

    @FXML
    private TableColumn<VideoImportFile, String> tcFileName;

    @FXML
    private TableColumn<VideoImportFile, Long> tcFileLength;

    @FXML
    private TableColumn<VideoImportFile, String> tcFileStartDate;

    @FXML
    private TableColumn<VideoImportFile, String> tcFileStartDay;

    @FXML
    private TableColumn<VideoImportFile, String> tcFileStartTime;

    @FXML
    private TableColumn<VideoImportFile, String> tcFileDuration;

    @FXML
    private TableColumn<VideoImportFile, String> tcFileCounted;

    @FXML
    private Button btnAssignStation;

    @FXML
    private Label lbVideosTotal;

    @FXML
    private Label lbMinutesTotal;

    @FXML
    private Label lbSizeTotal;

    @FXML
    private Label lbCountedTotal;

    @FXML
    private Label lbVideosTagged;

    @FXML
    private Label lbMinutesTagged;

    @FXML
    private Label lbSizeTagged;

    @FXML
    private Label lbCountedTagged;

    @FXML
    private Label lbStationID;

    @FXML
    private Label lbStationInfo;

    @FXML
    private Label lbStationChannels;
    @FXML
    private Label lbStationCrossingsUTurns;

    @FXML
    private Button btnTimelapseView;

    @FXML
    private Button btnTimelapseRebuild;

    @FXML
    private Button btnActionJoin;

    @FXML
    private Button btnActionConvertAVI;

    @FXML
    private Button btnEditButtons;

    /**
     * Encapsulate updates to individual cells for selectedness efficiently
     */
    private final VideoImportFileTaggedValueFactory taggedFiles = new VideoImportFileTaggedValueFactory(this);

    /**
     * The camera whose files fill the table; null until initCamera, while refreshUI dereferences
     * it.
     */
    private WizardCameraInfo cam;

    // Code to notify us when the current selection of videos changes
    private Consumer<VideoImportFile> onSelectFile;

    // Code to notify us when the user clicks a combined action button
    private BiConsumer<CameraEventEnum, WizardCameraInfo> onCameraEvent;

    // Code to notify us when to refresh summary level statistics
    private Consumer<OneCameraFileSummary> onRefresh;
    /**
     * Image lookup handed on unchanged to the touch counter button editor.
     */
    private BiFunction<String, String, Image> findImage;

    /**
     * Receives the camera and the chosen station from bnAssignStationClicked; storing the station
     * and refreshing the view are left to the owner.
     */
    private BiConsumer<WizardCameraInfo, StationSelectionInfo> onChangeCameraStationID;

    @FXML
    private void initialize() throws Exception {

        // Combine data with callbacks
        tcFileTag.setCellValueFactory(taggedFiles);

        // Each PropertyValueFactory name is resolved by reflection to a getter on VideoImportFile,
        // e.g. "startTimeStr" to getStartTimeStr; a name with no matching getter shows empty cells
        // instead of failing.
        tcFileName.setCellValueFactory(new PropertyValueFactory<>("name"));
        tcFileLength.setCellValueFactory(new PropertyValueFactory<>("length"));
        tcFileStartDate.setCellValueFactory(new PropertyValueFactory<>("startDate"));
        tcFileStartDay.setCellValueFactory(new PropertyValueFactory<>("startDay"));
        tcFileStartTime.setCellValueFactory(new PropertyValueFactory<>("startTimeStr"));
        tcFileDuration.setCellValueFactory(new PropertyValueFactory<>("durationString"));
        tcFileCounted.setCellValueFactory(new PropertyValueFactory<>("countedStr"));

        // Code to handle the select actions on the table
        this.tbFiles.getSelectionModel().selectedItemProperty().addListener(new ChangedSelectCurrentVideos(this));
    }

    public WizardCameraInfo getCamera() {
        return this.cam;
    }

    public void initCamera(WizardCameraInfo camera,
                           Consumer<VideoImportFile> onSelectFileFn,
                           BiConsumer<CameraEventEnum, WizardCameraInfo> onCameraEventFn,
                           Consumer<OneCameraFileSummary> onRefresh,
                           BiFunction<String, String, Image> findImage,
                           BiConsumer<WizardCameraInfo, StationSelectionInfo> onChangeCameraStationID) {

        // Items are replaced, not merged, so calling again with another camera shows only that
        // camera's files.
        this.tbFiles.getItems().clear();
        for (VideoImportFile mp4 : camera.mp4Files) {
            this.tbFiles.getItems().add(mp4);
        }

        this.onChangeCameraStationID = onChangeCameraStationID;
        this.cam = camera;
        this.onSelectFile = onSelectFileFn;
        this.onCameraEvent = onCameraEventFn;
        this.onRefresh = onRefresh;
        this.findImage = findImage;

        // Runs after all fields are stored, since it reads cam and calls onRefresh.
        refreshUI(true);
    }

    /**
     * Running sums over a set of files. Minutes and megabytes use integer division, e.g. 150
     * seconds gives 2 minutes and 3,000,000 bytes gives 2 MB.
     */
    static class VideoImportFileCountedTotals {

        int DurationSeconds = 0;
        int videos = 0;
        int countedFiles = 0;
        long sizeBytes = 0;

        public int getDurationMinutes() {
            return DurationSeconds / 60;
        }

        public long getSizeMBytes() {
            return sizeBytes / (1024 * 1024);
        }

        /**
         * Merges another set of totals field by field, so per-camera totals can be combined.
         */
        public void add(VideoImportFileCountedTotals other) {
            this.videos += other.videos;
            this.DurationSeconds += other.DurationSeconds;
            this.sizeBytes += other.sizeBytes;
            this.countedFiles += other.countedFiles;
        }

        /**
         * Every included file adds one video, its duration and its size; counted files are also
         * tallied separately.
         */
        private void include(VideoImportFile f) {
            this.videos += 1;
            this.DurationSeconds += f.getDurationSeconds();
            this.sizeBytes += f.getLength();
            if (f.isCounted()) {
                this.countedFiles += 1;
            }
        }
    }

    // Totals over all files and over the tagged files of one camera
    static class OneCameraFileSummary {

        private final VideoSetupOneCameraController controller;

        /**
         * Keeps the controller so getCameraID can read the camera when asked.
         */
        OneCameraFileSummary(VideoSetupOneCameraController c) {
            this.controller = c;
        }

        public VideoImportFileCountedTotals total = new VideoImportFileCountedTotals();
        public VideoImportFileCountedTotals tags = new VideoImportFileCountedTotals();

        /**
         * Every file goes into total and tagged files also go into tags, so tags never exceeds
         * total.
         */
        private void accept(VideoImportFile f) {

            this.total.include(f);

            if (f.isTagged()) {
                this.tags.include(f);
            }
        }

        public String getCameraID() {
            return this.controller.getCamera().getCameraID();
        }

    }

    /**
     * A new summary is built from the table's current items on each call, so it reflects any tag
     * changed since the last call.
     */
    protected OneCameraFileSummary getSummary() {

        OneCameraFileSummary result = new OneCameraFileSummary(this);

        for (VideoImportFile f : this.tbFiles.getItems()) {
            result.accept(f);
        }
        return result;
    }

    public void refreshTable() {
        this.tbFiles.refresh();
    }

    /**
     * Redrawing the cells is optional because a checkbox change has already updated its own cell;
     * the checkbox listener passes false.
     */
    private void refreshUI(boolean alsoRefreshTableCells) {
        if (alsoRefreshTableCells) {
            refreshTable();
        }

        OneCameraFileSummary summary = getSummary();
        this.lbVideosTotal.setText(Integer.toString(summary.total.videos));
        this.lbMinutesTotal.setText(Integer.toString(summary.total.getDurationMinutes()));
        this.lbSizeTotal.setText(Long.toString(summary.total.getSizeMBytes()));
        this.lbCountedTotal.setText(Integer.toString(summary.total.countedFiles));

        this.lbVideosTagged.setText(Integer.toString(summary.tags.videos));
        this.lbMinutesTagged.setText(Integer.toString(summary.tags.getDurationMinutes()));
        this.lbSizeTagged.setText(Long.toString(summary.tags.getSizeMBytes()));
        this.lbCountedTagged.setText(Integer.toString(summary.tags.countedFiles));

        String cameraStationID = this.cam.getStationID();
        // With a station assigned, assigning another is disabled and the station's description,
        // channels and crossings are shown.
        if (cameraStationID != null) {
            this.btnAssignStation.setDisable(true);
            this.lbStationID.setText(cam.getStationID());
            this.lbStationInfo.setText(cam.getDescription());

            StationSelectionInfo info = new StationSelectionInfo(this.cam);
            this.lbStationChannels.setText(info.getChannelInfo());
            this.lbStationCrossingsUTurns.setText(info.getCrossingsAndUTurns());
        } else {
            this.lbStationID.setText(null);
            this.btnAssignStation.setDisable(false);
            this.lbStationInfo.setText("STATION NOT ASSIGNED");
            this.lbStationChannels.setText(null);
        }

        // Joining needs at least two tagged videos.
        this.btnActionJoin.setDisable(!(summary.tags.videos >= 2));

        // Only enabled when at least two videos are tagged
        this.btnTimelapseRebuild.setDisable(!(summary.tags.videos >= 2));
        // Enabled only when the camera's combined timelapse file exists on disk.
        this.btnTimelapseView.setDisable(!this.cam.getCombinedTimelapse().exists());
        // The button editor needs a station, so it stays disabled until one is assigned.
        this.btnEditButtons.setDisable(this.cam.getStationID() == null);
        if (this.onRefresh != null) {
            this.onRefresh.accept(summary);
        }
    }

    /**
     * Tags each file whose start or end time falls in a period with a positive code, and untags
     * the others; a filter with no periods clears every tag. E.g. a video starting before a period
     * and ending inside it is tagged through its end time.
     */
    public void setTags(TimeframeFilter filter) {
        for (VideoImportFile f : this.tbFiles.getItems()) {
            if (filter.numberOfPeriods() == 0) {
                f.setTagged(false);
            } else if (filter.getCode(f.getTime()) > 0) {
                f.setTagged(true);

                // video may start before a tagged period and end inside it
            } else if (filter.getCode(f.getEndTime()) > 0) {
                f.setTagged(true);
            } else {
                f.setTagged(false);
            }
        }
        // Cells are redrawn because the tags were set on the data, not through the checkboxes.
        refreshUI(true);
    }

    public enum CameraEventEnum {

        /**
         * See bnTimelapseRebuildClicked
         */
        timelapsebuild,
        /**
         * See bnTimelapseViewClicked
         */
        timelapseview,
        /**
         * See bnJoinClicked
         */
        join,

        /**
         * Convert avi file to mp4
         */
        convertavi2mp4;
    }

    /**
     * Alternates on each select-all click: the first checks every box and the next unchecks them,
     * whatever their current states.
     */
    private boolean toggleNextTag = true;

    @FXML
    void selectAllClicked(MouseEvent event) {
        // Setting a box fires its listener only when the value changes, which updates that file
        // and refreshes the totals once per changed box; only boxes already created by the cell
        // factory are reached.
        this.taggedFiles.checkAllBoxes(this.toggleNextTag);
        this.toggleNextTag = !this.toggleNextTag;
    }

    @FXML
    void bnAssignStationClicked(ActionEvent evt) {

        // Both stay null if reading the stations fails, and the early return below then skips the
        // search.
        String selected = null;
        StationSelectionInfo[] items = null;
        ReceiveStations stations = new ReceiveStations();
        try {
            // Menu is made using all the files
            super.getGCFileManager().getCurrentProject().counts().iterateRawCountMetaData(stations);
            // The choices come from the headers of every raw count file in the current project,
            // collected by ReceiveStations.
            items = stations.toStations();
            selected = super.getGCFileManager().popup.prompt("Choose a station",
                    "Only valid station IDs are shown", items, null, this.helpID);
        } catch (Exception e) {
            super.handleError(e);
        }
        // Null when the prompt is dismissed without a choice or when the error above was handled.
        if (selected == null) {
            return;
        }

        // Find the chosen station

        for (StationSelectionInfo station : items) {
            // The chosen text is matched against each station's toString, and the first match
            // wins.
            if (station.toString().equals(selected)) {
                if (this.onChangeCameraStationID != null) {
                    this.onChangeCameraStationID.accept(this.cam, station);
                }

                break;
            }
        }
    }

    /**
     * Collects the stations of timeless files
     */
    static class ReceiveStations implements RawTrafficDataHeaderReceiver {

        /**
         * Keyed by the station info's ID, so files sharing an ID collapse to one entry and the
         * last one read replaces earlier ones.
         */
        private final HashMap<String, StationSelectionInfo> files = new HashMap<>();

        @Override
        public boolean onStart(int numberOfFiles) {
            return true;
        }

        @Override
        public ReceiveResponse receive(RawTrafficDataPlusFilenameAndTags file) {

            // Only files with timeless names supply stations; others are skipped but reading
            // continues.
            if (!file.fileName.isTimeless()) {
                return ReceiveResponse.normal;
            }

            // Might be repeated the same Year+Station but still quicker than testing
            StationSelectionInfo info = new StationSelectionInfo(file);
            this.files.put(info.getId(), info);
            return ReceiveResponse.normal;
        }

        /**
         * Sorted by StationSelectionInfo's natural order before being shown in the prompt.
         */
        private StationSelectionInfo[] toStations() {

            List<StationSelectionInfo> options = new ArrayList<>();
            options.addAll(this.files.values());
            Collections.sort(options);

            StationSelectionInfo[] result = new StationSelectionInfo[options.size()];
            options.toArray(result);
            return result;
        }
    }

    @FXML
    void bnTimelapseViewClicked(ActionEvent evt) {

        // Each button only forwards its event and the camera to the owner; without a callback the
        // click does nothing.
        if (this.onCameraEvent != null) {
            this.onCameraEvent.accept(CameraEventEnum.timelapseview, this.cam);
        }
    }

    @FXML
    void bnTimelapseRebuildClicked(ActionEvent evt) {
        if (this.onCameraEvent != null) {
            this.onCameraEvent.accept(CameraEventEnum.timelapsebuild, this.cam);
        }
    }

    @FXML
    void bnJoinClicked(ActionEvent evt) {
        if (this.onCameraEvent != null) {
            this.onCameraEvent.accept(CameraEventEnum.join, this.cam);
        }
    }

    @FXML
    void onEditButtons(ActionEvent event) {
        try {
            // The editor gets the camera's header, its ID and the image lookup; any exception is
            // passed to the file manager's handler along with the camera.
            this.getGCFileManager().popupWindows.showTouchCounterButtonEditor(this.cam.toHeader(), this.cam.getCameraID(), this.findImage);
        } catch (Exception ex) {
            this.getGCFileManager().handleException(ex, this.cam);
        }
    }

    /**
     * Forwards each new selection to onSelectFile; the value is null when the selection is
     * cleared.
     */
    static class ChangedSelectCurrentVideos implements ChangeListener<VideoImportFile> {

        private final VideoSetupOneCameraController parent;

        ChangedSelectCurrentVideos(VideoSetupOneCameraController parent) {
            this.parent = parent;
        }

        @Override
        public void changed(ObservableValue<? extends VideoImportFile> observable, VideoImportFile oldValue,
                            VideoImportFile newValue) {
            if (this.parent.onSelectFile != null) {
                this.parent.onSelectFile.accept(newValue);
            }
        }
    }

    @FXML
    void onMousePressed(MouseEvent event) throws Exception {

        // Reports the current selection again on every press, so clicking a row that is already
        // selected still notifies, since the selection listener fires only on change.
        VideoImportFile f = this.tbFiles.selectionModelProperty().getValue().getSelectedItem();
        if (this.onSelectFile != null) {
            this.onSelectFile.accept(f);
        }
    }

    /**
     * Checkbox cells that show and update the tagged state of each file
     */
    public static class VideoImportFileTaggedValueFactory
            implements Callback<TableColumn.CellDataFeatures<VideoImportFile, CheckBox>, ObservableValue<CheckBox>> {

        /**
         * One checkbox per file, kept so select all can reach them; a checkbox created for a
         * re-drawn cell replaces the earlier one for the same file.
         */
        private final Map<VideoImportFile, CheckBox> lookupCheckboxes = new HashMap<>();

        private VideoSetupOneCameraController parent;

        VideoImportFileTaggedValueFactory(VideoSetupOneCameraController parent) {

            this.parent = parent;
        }

        public void checkAllBoxes(boolean isChecked) {

            for (CheckBox cb : this.lookupCheckboxes.values()) {
                cb.setSelected(isChecked);
            }
        }

        /**
         * Called by the table for each tag cell it draws; each call makes a new checkbox starting
         * from the file's current tag.
         */
        @Override
        public ObservableValue<CheckBox> call(TableColumn.CellDataFeatures<VideoImportFile, CheckBox> param) {

            VideoImportFile file = param.getValue();

            // Create a checkbox with the initial value
            CheckBox checkBox = new CheckBox();
            // Initialize the boolean property
            checkBox.selectedProperty().setValue(file.isTagged());

            // User changes are written back to the file, then only the totals are refreshed, since
            // this cell already shows the new value.
            checkBox.selectedProperty().addListener(
                    (observable, oldValue, newValue) -> {
                        file.setTagged(newValue);
                        parent.refreshUI(false);
                    }
            );
            this.lookupCheckboxes.put(file, checkBox);
            // Wrapped in a fixed property because the table only reads the checkbox from it.
            return new SimpleObjectProperty<>(checkBox);
        }
    }
}
