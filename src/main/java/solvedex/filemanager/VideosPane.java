/*
 * Shows the video files recorded for the station and camera of the file selected elsewhere in the
 * file manager, with a thumbnail of the chosen video and actions for export, time-lapse, camera ID
 * changes, default paths, deletion and drag-and-drop import. SelectedGCFileChanged follows the
 * shared file selection, keeps the current file and fills the table and labels. SelectVideoChanged
 * follows table row selection, writes the current event and video into that same listener object
 * and loads the thumbnail. Actions read station and camera from this shared state or the camera
 * label, and after changing project data they call refresh to rebuild the table. Dropped files go
 * from handleVideosDropped to loadMP4, which gathers them in ImportableFileInformation and stores
 * them through StoreFiles.
 */
package solvedex.filemanager;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.SolveDexProjectVideoFile;
import solvedex.filemanager.importdata.SupportedImportFormat;
import solvedex.filemanager.scripts.timelapse;
import solvedex.filemanager.scripts.videotools.VideoImportFile;
import solvedex.filemanager.scripts.videotools.VideoImportFileUtils;
import solvedex.filemanager.videoplayer.DownloadVideoScriptWriter;
import solvedex.gcfreader.Nullifier;
import solvedex.project.EventFile;
import solvedex.project.PsSingleProject;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;

public class VideosPane extends GCFileManagerAbstractController {

    /**
     * Thumbnail of the selected row. SelectVideoChanged caps its fit height at 400 and clears it
     * when a row has no image.
     */
    @FXML private ImageView imgThumb;

    /**
     * The table columns get their values through PropertyValueFactory in initialize, so EventFile
     * must expose getters or properties with the names given there.
     */
    @FXML private TableView<EventFile> tbVideoFiles;
    @FXML protected TableColumn<EventFile, String> colExists;
    @FXML protected TableColumn<EventFile, String> colName;
    @FXML protected TableColumn<EventFile, Long> colLength;
    @FXML protected TableColumn<EventFile, String> colDate;
    @FXML protected TableColumn<EventFile, String> colTime;
    @FXML protected TableColumn<EventFile, String> colDuration;
    @FXML protected TableColumn<EventFile, String> colCameraID;

    /**
     * Single instance that also holds the selection state (current file, event row and video file)
     * read by the row listener and the actions. It is created with the pane so that initialize can
     * hand it to both listeners.
     */
    protected final SelectedGCFileChanged selectedGCFileListener = new SelectedGCFileChanged(this);
    /**
     * Assigned in initialize. Until then getStationID and getSelectedFile would throw a
     * NullPointerException.
     */
    private SelectVideoChanged selectedVideoChanged;
    @FXML private Button btnWatchData;
    @FXML private Button btnExportVideos;
    @FXML private Button btnButtonEditor;
    @FXML private Label lblFilename;
    @FXML private Label lblCameraID;
    private VideosPane_SelectedVideoPopupMenu popup;

    /**
     * Read from the label text rather than the stored file, so it picks up a camera ID set by
     * doChangeCameraID. The text passes through Nullifier.nullify, and callers such as onTimeLapse
     * and loadMP4 treat a null result as no camera.
     */
    protected String getCameraID() {
        return Nullifier.nullify(lblCameraID.getText());
    }

    /**
     * Delegates to the shared listener, which gives the upper-case station ID of the selected
     * file, or null when nothing is selected.
     */
    protected String getStationID() {
        return selectedVideoChanged.storeState.getStationID();
    }

    /**
     * Returns the video record looked up when a row was last selected. It keeps that value when
     * the row selection is cleared, because changed only assigns it for a non-null row.
     */
    protected SolveDexProjectVideoFile getSelectedFile() {
        return selectedVideoChanged.getCurrentFile();
    }


    /**
     * Binds the columns first. It then builds the row listener around the shared file listener and
     * only after that registers both, so a row change can always read station and camera state.
     */
    public void initialize() {
        colExists.setCellValueFactory(new PropertyValueFactory<EventFile,String>("existsX"));
        colName.setCellValueFactory(new PropertyValueFactory<EventFile,String>("name"));
        colLength.setCellValueFactory(new PropertyValueFactory<EventFile,Long>("length"));
        colDate.setCellValueFactory(new PropertyValueFactory<EventFile,String>("dateStr"));
        colTime.setCellValueFactory(new PropertyValueFactory<EventFile,String>("timeStr"));
        colDuration.setCellValueFactory(new PropertyValueFactory<EventFile,String>("durationStr"));
        colCameraID.setCellValueFactory(new PropertyValueFactory<EventFile,String>("cameraID"));

        selectedVideoChanged = new SelectVideoChanged(selectedGCFileListener, this);
        super.getGCFileManager().getUIState().fileSelectionManager.addListenerToSelectedFile(selectedGCFileListener);

        tbVideoFiles.getSelectionModel().selectedItemProperty().addListener(selectedVideoChanged);
        // The export button is shown only when the debug configuration flag allows it.
        this.btnExportVideos.setVisible(super.getEngine().config.debug.exportVideosIsVisible);

        popup = new VideosPane_SelectedVideoPopupMenu(this);
        popup.bindTo(tbVideoFiles);

    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Listeners                                                                                            //
    //////////////////////////////////////////////////////////////////////////////////////////////////////////

    static class SelectVideoChanged implements ChangeListener<EventFile> {

        /**
         * Shared state object: station and camera lookups, plus the event and video fields that
         * this listener writes.
         */
        private final SelectedGCFileChanged storeState;
        private final VideosPane parent;

        public SelectVideoChanged(SelectedGCFileChanged selectedGCFileListener, VideosPane videosPane) {
            this.storeState= selectedGCFileListener;
            this.parent = videosPane;
        }

        public SolveDexProjectVideoFile getCurrentFile() {
            return storeState.currentVideoFile;
        }

        /**
         * Stores the new row, then looks up its video and image records by station, camera and row
         * name. If an image exists it is decoded and shown with fit height 400 when taller than
         * 400 pixels, else -1 for natural height. For example, a 720-pixel image shows at 400 and
         * a 300-pixel one at 300.
         */
        @Override
        public void changed(ObservableValue<? extends EventFile> observable, EventFile oldValue, EventFile newValue) {
            storeState.currentEventFile = newValue;

            SolveDexProjectVideoFile imageFile = null;
            try {
                if (newValue != null) {
                    storeState.currentVideoFile = parent.getCurrentProject().getPs().scenes()
                            .getVideoFile(storeState.getStationID(), storeState.getCameraID(), newValue.getName());
                    imageFile = parent.getCurrentProject().getPs().scenes()
                            .getImageFile(storeState.getStationID(), storeState.getCameraID(), newValue.getName());
                }

                if (imageFile != null) {
                    InputStream in = parent.getCurrentProject().getPs().scenes().getImageFileData(imageFile.getID());
                    Image img = new Image(in);
                    in.close();
                    if (img.getHeight() > 400) {
                        parent.imgThumb.setFitHeight(400);
                    } else {
                        parent.imgThumb.setFitHeight(-1);
                    }
                    parent.imgThumb.setImage(img);
                    // Returning here skips the clearing below, which is reached on a null row, a
                    // missing image or any exception.
                    return;
                } // else fall through and set null
            } catch (Exception ex) {
                parent.getGCFileManager().handleException(ex, newValue);
            }
            parent.imgThumb.setImage(null);
        }
    }

    /**
     * Listens to the file manager's shared file selection and also serves as the holder of the
     * current event row and video file for the rest of the pane.
     */
    static class SelectedGCFileChanged implements ChangeListener<FilesTableRowWrapper_File> {

        protected FilesTableRowWrapper_File currentFile;
        private EventFile currentEventFile;
        private SolveDexProjectVideoFile currentVideoFile;

        private final VideosPane parent;

        /**
         * Private constructor, so instances are only made by the enclosing pane.
         */
        private SelectedGCFileChanged(VideosPane videosPane) {
            this.parent = videosPane;
        }
        /**
         * Both lookups return null when no file is selected, and the station ID is always the
         * upper-case form.
         */
        public String getCameraID() { return currentFile != null ? currentFile.getCameraID() : null; }
        public String getStationID() { return currentFile != null ? currentFile.getStationIDUpperCase() : null;  }

        /**
         * Gives 0 when no event row is selected.
         */
        public long getEventFileStartTime() { return currentEventFile != null ? currentEventFile.getTime() : 0; }

        /**
         * Stores the new file, reloads the table for its station and camera, or empties it when
         * the selection is null, then updates the filename label.
         */
        @Override
        public void changed(ObservableValue<? extends FilesTableRowWrapper_File> observable, FilesTableRowWrapper_File oldValue,
                            FilesTableRowWrapper_File current) {
            currentFile = current;
            if (currentFile != null) {
                changedStationID(currentFile.getStationIDUpperCase(), currentFile.getCameraID());
            } else {
                changedStationID(null, null);
            }
            changedFilename(currentFile);
        }

        /**
         * Shows the first source filename recorded in the file header, or null when the header
         * lists none.
         */
        private void changedFilename(FilesTableRowWrapper_File f) {
            if (f == null) {
                parent.lblFilename.setText(null);
                return;
            }
            String sourceFilename = null;
            if (f.header().F.FV.sourceFilenames.size() > 0) {
                sourceFilename = currentFile.header().F.FV.sourceFilenames.get(0);
            }
            parent.lblFilename.setText(sourceFilename);
        }

        private void changedStationID(String stationIDUpperCase, String cameraID) {
            // A null station empties the table but leaves the camera label as it was.
            if (stationIDUpperCase == null) {
                parent.tbVideoFiles.setItems(FXCollections.observableArrayList());
                return;
            }
            parent.lblCameraID.setText(cameraID);
            // If loading throws, the table keeps its previous items and the camera label already
            // shows the new ID.
            try {
                List<SolveDexProjectVideoFile> videoFiles = parent.getCurrentProject().getPs().scenes().getAllVideos(stationIDUpperCase, cameraID);
                parent.tbVideoFiles.setItems(toEvents(stationIDUpperCase, videoFiles));
            } catch (Exception e) { }
        }

        /**
         * Rebuilds table and labels from the stored file without a selection event. Deletion,
         * import and path changes call it after altering project data.
         */
        protected void refresh() {
            if (currentFile != null) {
                changedStationID(currentFile.getStationIDUpperCase(), getCameraID());
            } else {
                changedStationID(null, null);
            }
            changedFilename(currentFile);

        }

    }

    /**
     * Wraps each video as an EventFile tagged with the station ID, so rows can report their
     * station later. An empty list yields an empty table.
     */
    private static ObservableList<EventFile> toEvents(String stationID, List<SolveDexProjectVideoFile> videoFiles) {
        ArrayList<EventFile> result = new ArrayList<EventFile>();
        for (SolveDexProjectVideoFile f : videoFiles) {
            result.add(EventFile.copyFrom(f, stationID));
        }
        return FXCollections.observableArrayList(result);
    }
    /**
     * EventFile is used here as a SolveDexProjectVideoFile, so the rows are passed on without
     * conversion.
     */
    private static List<SolveDexProjectVideoFile> toList(ObservableList<EventFile> events) {
        ArrayList<SolveDexProjectVideoFile> result = new ArrayList<SolveDexProjectVideoFile>();
        for (EventFile e : events) { result.add(e); }
        return result;
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Methods                                                                                              //
    //////////////////////////////////////////////////////////////////////////////////////////////////////////

    @FXML void onWatchData(ActionEvent event) {
        // Opens the video popup for the camera shown in the label, which may be null.
        super.getGCFileManager().popupWindows.showVideoPopup(this.getCameraID());
    }


    @FXML void onExportVideos(ActionEvent event) {

        // The script is written to a fixed name in the project temp directory, so each export
        // overwrites the previous one.
        File toFile = super.getGCFileManager().getCurrentProject().getTempDir().getFile("downloadvideos.json");
        DownloadVideoScriptWriter writer = new DownloadVideoScriptWriter();
        try {
            // Writes the project name, a fixed base URL and every row currently in the table into
            // the script, then hands the file to exec. Any failure is reported together with the
            // target file.
            writer.print(super.getGCFileManager().getCurrentProject().getPs().info().getName(), "http://203.0.113.10/videos/1571066176703/2328/SCU1OI", toList(this.tbVideoFiles.getItems()), toFile);
           super.getGCFileManager().exec(toFile);
        } catch (Exception ex) {
            super.getGCFileManager().handleException(ex, toFile);
        }
    }


    @FXML void onEditButtons(ActionEvent event) {
        try {
            // Errors opening the editor are reported with the camera ID rather than thrown.
            super.getGCFileManager().popupWindows.showTouchCounterButtonEditor(getCameraID());
        } catch (Exception ex) {
            super.getGCFileManager().handleException(ex, getCameraID());
        }
    }

    @FXML void onTimeLapse(ActionEvent event) {
        // Station comes from the UI's selected station, not from the selected file, while camera
        // comes from the label. A null camera is replaced by the literal DUMMY, and exec runs only
        // when a file is returned.
        String stationID = super.getGCFileManager().getUIState().getSelectedStation().getStationID();
        String cameraID = getCameraID();
        if (cameraID == null) cameraID = "DUMMY";
        try {
            File mp4 = timelapse.doTimeLapseForCamera(stationID, cameraID, this.getCurrentProject(), super.getGCFileManager().fs);
            if (mp4 != null) {
                super.getGCFileManager().exec(mp4);
            }
        } catch (Exception ex) {
            super.getGCFileManager().handleException(ex, stationID);
        }
    }

    @FXML void onClickedChangeCameraID(MouseEvent event) {
        String currentCameraID = getCameraID();
        // A null answer means the prompt was cancelled, and nothing changes.
        String newCameraID = super.getGCFileManager().popup.promptString("Change Camera ID", new String[] { "Enter a new camera ID" }, currentCameraID, true, null);
        if (newCameraID == null) return;
        doChangeCameraID(currentCameraID, newCameraID);
    }

    /**
     * Renames the camera for the selected file, reloads all files and only then sets the label. It
     * returns false after reporting any failure, including a missing selected file, and loadMP4
     * uses that to stop an import.
     */
    private boolean doChangeCameraID(String currentCameraID, String newCameraID) {
        try {
            this.getCurrentProject().changeCameraID(selectedVideoChanged.storeState.currentFile.fileName, currentCameraID, newCameraID);
            super.getGCFileManager().reloadFiles(true, true);
            lblCameraID.setText(newCameraID);
            return true;
        } catch (Exception ex) {
            super.getGCFileManager().handleException(ex, newCameraID);
            return false;
        }
    }

    /**
     * Builds a time-lapse from the currently selected event row using the main controller's
     * progress display. The station ID is only used for error reporting.
     */
    void doTimeLapseOneVideo(ActionEvent event) {
        String stationID = super.getGCFileManager().getUIState().getSelectedStation().getStationID();
        try {
            File mp4 = timelapse.doTimeLapseForDBFile(selectedGCFileListener.currentEventFile, this.getCurrentProject(), super.getGCFileManager().fs, this.getGCFileManager().controller_Main.getProgress());
            if (mp4 != null) super.getGCFileManager().exec(mp4);
        } catch (Exception ex) {
            super.getGCFileManager().handleException(ex, stationID);
        }
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Button actions                                                                                       //
    //////////////////////////////////////////////////////////////////////////////////////////////////////////

    protected void saveSelectedFrameAsDefaultStationImage(SolveDexProjectVideoFile file) throws Exception {
        // Returns silently when the file, the project or its stored image is missing. Otherwise it
        // copies the image bytes into a new station image for the same station and camera.
        if (file == null) return;
        GCFileManagerCurrentProject ps = this.getCurrentProject();
        if (ps == null) return;
        SolveDexProjectVideoFile vcf = ps.getPs().scenes().getImageFile(file.stationID.getValue(), file.getCameraID(), file.getName());
        if (vcf == null) return;

        InputStream in = ps.getPs().scenes().getImageFileData(vcf.getID());
        // The whole stream is read into memory before it is closed, so the store call below works
        // on a byte array.
        byte[] data = CopyUtils.loadBytes(in);
        in.close();
        SolveDexProjectVideoFile f = ps.getPs().scenes().storeImageData(file.stationID.getValue(), file.getCameraID(), data);
        if (f != null) {
            // Attaches the new image to the selected file row, which must be non-null here.
            this.selectedGCFileListener.currentFile.setImg(f);
        }
    }


    @FXML void onSetAllPathsToDefault(ActionEvent event) {
        try {
            File vD = super.getGCFileManager().getCurrentProject().getKeyFiles().getVideoDefaultDir();
            // When no default directory exists, the confirmation shows an empty path line.
            String message = (vD != null ? vD.getAbsolutePath() : "");

            boolean didConfirm = super.getGCFileManager().popup.confirm(
                    "Confirm Default Path",
                    "Use the default path",
                    message,
                    "for all videos under station '" + this.getStationID() + "'?");
            if (didConfirm) {
                // Setting a null path for each listed row applies the default, and refresh then
                // redraws the table.
                for (EventFile file : this.tbVideoFiles.getItems()) {
                    super.getGCFileManager().getCurrentProject().dbfile().setVideoPath(
                            file.getStationID(),
                            file.getCameraID(),
                            file.getName(),
                            null);
                }
                this.selectedGCFileListener.refresh();
            }
        } catch (Exception ex) {
            super.handleError(ex);
        }
    }

    protected void doDeleteVideo(SolveDexProjectVideoFile file) {
        if (file == null) return;
        // A declined confirmation returns before any data changes.
        if (!super.getGCFileManager().popup.confirm("Remove Video", file.getName(), "Continue?")) return;
        try {
            GCFileManagerCurrentProject cp = this.getCurrentProject();
            boolean didDelete = cp.getPs().scenes().deleteVideoFile(file);
            // The camera's time-lapse file is deleted whether or not the video deletion reported
            // success, and the table refreshes only when it did.
            cp.getPs().scenes().deleteTimelapseVideoFile(file.stationID.getValue(), selectedGCFileListener.getCameraID());
            if (didDelete) {
                selectedGCFileListener.refresh();
            }
        } catch (Exception ex) {
            super.getGCFileManager().handleException(ex, selectedGCFileListener.getStationID());
        }
    }


    private void loadMP4(List<File> mp4Files) {
        // Without a selected file there is no station to import into, so the drop is ignored.
        if (this.selectedGCFileListener.currentFile == null) return;

        ImportableFileInformation importInfo  = new ImportableFileInformation(this.selectedGCFileListener.getStationID());

        for (File mp4File : mp4Files) {
            try {
                SupportedImportFormat f = SupportedImportFormat.getFormat(mp4File);
                // Only mp4 files are used. A file whose name yields time information becomes a
                // record built from that name, and any other clip gets the current camera and a
                // one-hour duration (60 * 60 = 3600 seconds).
                if (f == SupportedImportFormat.mp4) {

                    VideoImportFile importFile = VideoImportFileUtils.getVideoFilename(mp4File);
                    if (importFile != null) {
                        importInfo.add(importFile.toVideoFile());
                    } else {
                        // Just a plain video clip mp4, no time information in filename
                        SolveDexProjectVideoFile vcf = new SolveDexProjectVideoFile();
                        vcf.set(mp4File);
                        vcf.setCameraID(this.getCameraID());
                        vcf.setDurationSeconds(60 * 60);
                        importInfo.add(vcf);
                    }
                }
            } catch (Exception e) {
                // A failure on one file is reported and the loop carries on with the rest.
                super.getGCFileManager().handleException(e,"handleVideosDropped " + importInfo.stationID + " " + mp4File);
            }
        }

        if (importInfo.vcFiles.size() == 0) return;  // no videos to import

        // Only videos from a single camera are accepted
        if (importInfo.cameraIDs.size() > 1) {
            super.getGCFileManager().popup.alert("Import Videos", "This import only accepts file from one camera. This set has " + importInfo.vcFiles.size());
            return;
        }
        // Built before any camera change, since each record already carries its own camera ID.
        StoreFiles runStoreFiles = new StoreFiles(importInfo, this.getCurrentProject().getPs(), this.selectedGCFileListener, super.getGCFileManager());

        // When the station has no camera yet, each imported camera ID is confirmed and assigned.
        // After the check above there is at most one, and with none the loop is skipped.
        if (this.getCameraID() == null) {
            for (String newCameraID : importInfo.cameraIDs) {
                boolean didConfirm = super.getGCFileManager().popup.confirm("Import Videos", "Set camera " + newCameraID + " to this station " + importInfo.stationID + "?");
                if (!didConfirm) return;
                boolean didAdd = doChangeCameraID(this.getCameraID(), newCameraID);
                if (!didAdd) return;
            }
        }

        // Runs on the calling thread, not a background thread.
        runStoreFiles.run();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Drop videos                                                                                          //
    //////////////////////////////////////////////////////////////////////////////////////////////////////////

    @FXML private void handleVideosDragOver(final DragEvent evt) {
        // Any transfer mode is accepted as long as the drag carries files.
        if (evt.getDragboard().hasFiles()) {
            evt.acceptTransferModes(TransferMode.ANY);
        }
    }
    @FXML private void handleVideosDropped(final DragEvent evt) {
        if (!evt.getDragboard().hasFiles()) return;  // this is the only supported "data"

        ArrayList<File> mp4Files = new ArrayList<File>();
        // Loose files must pass the mp4 test, while a folder contributes every regular file one
        // level deep. loadMP4 checks the format again for those.
        for (File f : evt.getDragboard().getFiles()) {
            if (f.isFile()) {
                if (SupportedImportFormat.mp4.test(f)) {
                    mp4Files.add(f);
                }
            } else {
                for (File ff : f.listFiles()) {
                    if (ff.isFile()) {
                        mp4Files.add(ff);
                    }
                }
            }
        }
        // The dragboard is cleared before importing, which may show prompts.
        evt.getDragboard().clear();
        loadMP4(mp4Files);
    }

    /**
     * Collects records for one station. cameraIDs holds the distinct non-null camera IDs that
     * loadMP4 checks.
     */
    static class ImportableFileInformation {
        final String stationID;
        private ImportableFileInformation(String stationID) {
            this.stationID = stationID;
        }
        final List<SolveDexProjectVideoFile> vcFiles = new ArrayList<SolveDexProjectVideoFile>();
        final HashSet<String> cameraIDs = new HashSet<String>();

        public void add(SolveDexProjectVideoFile vcf) {
            // Records with a null camera are kept for import but not counted as a camera.
            if (vcf.getCameraID() != null) cameraIDs.add(vcf.getCameraID());
            this.vcFiles.add(vcf);
        }
    }

    static class StoreFiles implements Runnable {
        final PsSingleProject ps;
        final ImportableFileInformation vcImportInfo;
        final SelectedGCFileChanged selectedGCFileListener;
        final GCFileManager gcfm;
        StoreFiles(ImportableFileInformation importInfo, PsSingleProject ps, SelectedGCFileChanged selectedGCFileListener, GCFileManager gcfm) {
            this.vcImportInfo = importInfo;
            this.ps = ps;
            this.selectedGCFileListener = selectedGCFileListener;
            this.gcfm = gcfm;
        }

        /**
         * Stores each record from its original directory and name with its time and duration,
         * refreshes the table, then deletes the time-lapse file for each imported camera. The
         * first failure stops the remaining steps and is reported.
         */
        @Override
        public void run() {
            try {
                for (SolveDexProjectVideoFile vcf : vcImportInfo.vcFiles) {
                    File mp4File = new File(vcf.getOriginalDirectory(), vcf.getName());
                    ps.scenes().storeVideoFile(vcImportInfo.stationID, vcf.getCameraID(), vcf.getTime(), mp4File, vcf.getDurationSeconds());
                }
                selectedGCFileListener.refresh();
                for (String cameraID : vcImportInfo.cameraIDs) {
                    ps.scenes().deleteTimelapseVideoFile(vcImportInfo.stationID, cameraID);
                }
            } catch (Exception e) {
                gcfm.handleException(e,"handleVideosLoad " + vcImportInfo.stationID);
            }
        }
    }
}
