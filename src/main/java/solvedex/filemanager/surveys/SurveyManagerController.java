/*
 * Runs a JavaFX survey-manager screen where the chosen vehicle and travel date, held as the texts
 * of two labels, select a station survey sequence from the current project. refreshSurveys turns
 * that sequence into a map page in a WebView, a SIT export shown in a text area, and a KML export.
 * The plugin's data store supplies field-team events, which are split into photo and raw-data
 * tables, and scanning a serial number in or out of the vehicle updates the store and then
 * refreshes the view. Most handlers read plugin, so setPlugin has to run before them. Two nested
 * popup holders lazily load Road Runner 3 setup and download screens, and alerts raised by the map
 * page are routed through a small command enum.
 */
package solvedex.filemanager.surveys;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.domod.StationSurveySequence;
import solvedex.domod.StationsWithSequence;
import solvedex.fieldteam.surveys.CountingAsset;
import solvedex.fieldteam.surveys.FieldTeamEvent;
import solvedex.fieldteam.surveys.FieldTeamEventActivityEnum;
import solvedex.fieldteam.surveys.FieldTeamVehicle;
import solvedex.fieldteam.surveys.SurveySequenceID;
import solvedex.fieldteam.surveys.SurveySequenceRec;
import solvedex.filemanager.AbstractPopupScreen;
import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.SimpleHTMLTagPrinter;
import solvedex.filemanager.surveys.rr3.RR3StartupInfo;
import solvedex.filemanager.surveys.rr3.RoadRunner3DownloadController;
import solvedex.filemanager.surveys.rr3.RoadRunner3SetupController;
import solvedex.gcfreader.GCFReaderExporter;
import solvedex.gcfreader.Nullifier;
import solvedex.gcfreader.SimpleMapWriter;
import solvedex.gcfreader.extensions.wellalin.ClientIdentifiers;
import solvedex.gcfreader.extensions.wellalin.GCFM_PAU_Encoder;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.TreeItem;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.WindowEvent;

/**
 * Extends FTController, which supplies the plugin field and the getPopup, getGCFileManager,
 * getCurrentProject, getWindow and handleError calls used throughout.
 */
public class SurveyManagerController extends FTController {
    @FXML private Label lbSelectDate;
    @FXML private Button btnSelectDate;
    @FXML private Button btnSetJourney;
    @FXML private Button btnSetUpCounter;
    @FXML private Label lbSelectVehicle;
    @FXML private Button btnSelectVehicle;
    @FXML private WebView browserView;
    @FXML private ToggleButton bnScanDir;
    @FXML private TextField txtScanSerialNumber;
    @FXML private Button btnScan;
    @FXML private Label lbTransferLocation;
    @FXML private Label lbTransferStatus;
    @FXML private Label lbTransferPaused;
    @FXML private FTEventLogController eventLogController;
    @FXML private FTStartupChecksController startupChecksController;
    @FXML private FTSurveysController surveysController;
    @FXML private TextArea textSITFile;
    @FXML private TextField textSITFileFilterCode;
    @FXML private TableView<CountingAsset> tbEquipment;
    @FXML private TableColumn<CountingAsset,String> colEquipmentID;
    @FXML private TableColumn<CountingAsset,String> colEquipmentAssetClass;
    @FXML private TableView<FieldTeamEvent> tbPhotos;
    @FXML private TableColumn<FieldTeamEvent,String> colPhotoFilename;
    @FXML private TableColumn<FieldTeamEvent,String> colPhotoDate;
    @FXML private TableColumn<FieldTeamEvent,String> colPhotoTime;
    @FXML private TableColumn<FieldTeamEvent,Long> colPhotoLength;
    @FXML private TableColumn<FieldTeamEvent,String> colPhotoStationID;
    @FXML private TableColumn<FieldTeamEvent,Boolean> colPhotoTransmitted;
    @FXML private TableView<FieldTeamEvent> tbRawdata;
    @FXML private TableColumn<FieldTeamEvent,String> colRawdataFilename;
    @FXML private TableColumn<FieldTeamEvent,Long> colRawdataLength;
    @FXML private TableColumn<FieldTeamEvent,String> colRawdataStationID;
    @FXML private TableColumn<FieldTeamEvent,Boolean> colRawdataTransmitted;
    private final ObjectProperty<TreeItem<FieldTeamEvent>> events = new SimpleObjectProperty<>();

    /**
     * Both popup holders are built as field initializers, and their constructors call
     * getGCFileManager on this controller, so that call must already work while this object is
     * being constructed.
     */
    protected final RR3SetupPopup rr3Setup = new RR3SetupPopup(this);
    protected final RR3DownloadPopup rr3Download = new RR3DownloadPopup(this);

    /**
     * Renamed SIT export from the last rebuildSITFile call; clickedDownloadSIT opens whatever this
     * holds, so with no date selected it shows the previous file, or null if none was built.
     */
    private File sitFile;
    /**
     * Overwritten by the export in refreshSurveys and by every loop pass in printAllKML, so after
     * printAllKML it names the file for the last vehicle/date pair visited.
     */
    private File kmlFile;

    @FXML private void initialize() throws Exception {
        colPhotoFilename.setCellValueFactory(new PropertyValueFactory("filename"));
        colPhotoDate.setCellValueFactory(new PropertyValueFactory("dateStr"));
        colPhotoTime.setCellValueFactory(new PropertyValueFactory("timeStr"));
        colPhotoLength.setCellValueFactory(new PropertyValueFactory("length"));
        colPhotoStationID.setCellValueFactory(new PropertyValueFactory("targetID"));
        colPhotoTransmitted.setCellValueFactory(new PropertyValueFactory("transmitted"));
        colRawdataFilename.setCellValueFactory(new PropertyValueFactory("filename"));
        colRawdataLength.setCellValueFactory(new PropertyValueFactory("length"));
        colRawdataStationID.setCellValueFactory(new PropertyValueFactory("targetID"));
        colRawdataTransmitted.setCellValueFactory(new PropertyValueFactory("transmitted"));
        colEquipmentID.setCellValueFactory(new PropertyValueFactory("iD"));
        colEquipmentAssetClass.setCellValueFactory(new PropertyValueFactory("assetClassID"));

        // The label is set once here for the toggle's starting state because the listener added
        // next only fires on later changes.
        setScanDirText(bnScanDir.isSelected());
        bnScanDir.selectedProperty().addListener(new ListenForScanDirChange(this));
    }

    /**
     * The three nested controllers come from the included FXML and get the same plugin, so they
     * all work against one data store.
     */
    protected void setPlugin(SurveyManagerPlugin value) {
        plugin = value;
        eventLogController.plugin = value;
        startupChecksController.plugin = value;
        surveysController.plugin = value;
    }

    /**
     * The label update is wrapped in a Runnable and handed to GCFileManager.runLater rather than
     * applied directly.
     */
    protected void setTransferMessage(String lastTransferMsg) {
        GCFileManager.runLater.accept(() -> lbTransferStatus.setText(lastTransferMsg));
    }

    protected void setIsPaused(final String value) {
        GCFileManager.runLater.accept(() -> {
        });
    }

    /**
     * Rebuilds the view from the data store: the event log is cleared first, and events and
     * onboard assets are reloaded only when the store has a current vehicle, so without one the
     * tables keep their previous rows.
     */
    protected void refresh() {
        eventLogController.clear();
        if(plugin.dataStore.hasCurrentVehicle()) {
            List<FieldTeamEvent> events = plugin.dataStore.getVehicleData().getCurrentEvents();
            setEvents(events);
            List<CountingAsset> assets = plugin.dataStore.getVehicleData().getOnboardAssets();
            tbEquipment.getItems().setAll(assets);
        }
        boolean vehicleIsSet = false;
        boolean locationIsArrived = plugin.dataStore.currentLocation.isArrived();
        bnScanDir.setDisable(!vehicleIsSet || !locationIsArrived);
        txtScanSerialNumber.setDisable(!vehicleIsSet || !locationIsArrived);
        btnScan.setDisable(!vehicleIsSet || !locationIsArrived);
        // A null path leaves a prompt in the label; clickedSetTransferLocation is the click
        // handler that asks the plugin to set it.
        String txfrDir = plugin.getTransferPath().getPath();
        if(txfrDir != null) lbTransferLocation.setText(txfrDir);
        else lbTransferLocation.setText("NOT SET - CLICK TO SOLVE");

        surveysController.refresh();

    }

    /**
     * Sorts each event into the photo or raw-data table by looking up its activity ID in
     * FieldTeamEventActivityEnum; an event that is neither, or whose ID fails to resolve, appears
     * only in the event log.
     */
    private void setEvents(List<FieldTeamEvent> events) {
        List<FieldTeamEvent> rawdataEvents = new ArrayList<>();
        List<FieldTeamEvent> photoEvents = new ArrayList<>();
        for (FieldTeamEvent fte : events) {
            try {
                FieldTeamEventActivityEnum e = FieldTeamEventActivityEnum.
                        fromActivityID(fte.getActivityID());
                if (e.isPhoto()) photoEvents.add(fte);
                else if (e.isRawdata()) rawdataEvents.add(fte);
            } catch (Exception ex) {
            }
        }
        // The log receives the full list in its original order, while the two tables get reversed
        // copies: raw events A, B, C are shown as C, B, A.
        eventLogController.setEvents(events);
        Collections.reverse(rawdataEvents);
        tbRawdata.getItems().setAll(rawdataEvents);
        Collections.reverse(photoEvents);
        tbPhotos.getItems().setAll(photoEvents);
    }

    /**
     * Shows a date other than today: the scan controls and the set-location button are disabled;
     * refresh re-evaluates the scan controls when today is chosen again.
     */
    private void showEventsForDate(long value) {
        bnScanDir.setDisable(true);
        txtScanSerialNumber.setDisable(true);
        btnScan.setDisable(true);
        List<FieldTeamEvent> events = plugin.dataStore.getVehicleData().getEventsForDate(value);
        setEvents(events);
        surveysController.btnSetLocation.setDisable(true);
    }


    @FXML private void clickedSetTransferLocation(Event e) {
        plugin.setTransferLocation();
    }

    /**
     * With no known vehicles the user types a new ID, which is created in the store; otherwise the
     * known vehicles are listed together with a "SELECT ANOTHER" sentinel, and choosing that
     * sentinel leads to the same free-text prompt.
     */
    @FXML private void clickedSelectVehicle(ActionEvent evt) {
        String vehicleID = null;
        List<FieldTeamVehicle> v = plugin.dataStore.getVehicles();
        if(v.size() == 0) { // if there are no known vehicles already
            vehicleID = getPopup().prompt(plugin.getName(),
                    "Enter a vehicle ID", null, true);
            if(vehicleID != null) plugin.dataStore.createVehicle(vehicleID);
        }
        else {
            // With two vehicles the array has length 3: List.toArray fills indexes 0 and 1 and
            // sets index 2 to null because the array is larger, so the sentinel must be stored
            // after this call.
            Object[] vehicleids = new Object[v.size() + 1];
            v.toArray(vehicleids);
            FieldTeamVehicle SELECT = new FieldTeamVehicle();
            SELECT.ID = "SELECT ANOTHER";
            vehicleids[vehicleids.length-1] = SELECT;
            vehicleID = getPopup().prompt(plugin.getName(),
                    "Which vehicle are you driving?", vehicleids, lbSelectVehicle.getText()
            );
            if (vehicleID!=null) {
                if(vehicleID.equals(SELECT.ID)) {
                    vehicleID = getPopup().prompt(plugin.getName(),
                            "Enter a vehicle ID", null, true);
                    if(vehicleID != null) plugin.dataStore.createVehicle(vehicleID);
                }
            }
        }

        // The label text is the vehicle ID that every later lookup reads; refreshSurveys does
        // nothing further until a date is also chosen.
        if(vehicleID != null) {
            lbSelectVehicle.setText(vehicleID);
            refreshSurveys();
        }
    }

    /**
     * Lists the dates stored for the vehicle in the label; the choice is parsed as yyyy-MM-dd only
     * to check it, and if parsing fails the label stays unchanged and no refresh happens.
     */
    @FXML private void clickedSelectDate(ActionEvent evt) {
        String currentVehicleID = lbSelectVehicle.getText();
        List<String> v = plugin.dataStore.getDatesAsStr(currentVehicleID);
        Object[] dateids = new Object[v.size()];
        v.toArray(dateids);
        String currentDate = null;
        String dateID = getPopup().prompt(plugin.getName(),
                "Choose the travel date",
                dateids, currentDate);
        if (dateID == null) return;
        try {
            long dateLong = RawFmtUtils.simpleDateFormat("yyyy-MM-dd").parse(dateID).getTime();
            lbSelectDate.setText(dateID);
        } catch (Exception e) {
            return;
        }

        refreshSurveys();
    }

    /**
     * Converts the date label to epoch milliseconds; any label that does not parse, such as the
     * text shown before a date is picked, yields 0, which callers treat as "no date selected".
     */
    private long getDate() {
        long date = 0;
        try {
            date = RawFmtUtils.simpleDateFormat("yyyy-MM-dd").parse(lbSelectDate.getText()).getTime();
        } catch (Exception e) {
            // no-op
        }
        return date;
    }

    /**
     * Fetches journey data for the vehicle and date; an error is shown and stops here, and the
     * surveys are rebuilt only when a file comes back.
     */
    @FXML private void clickedSetJourney(ActionEvent evt) {
        long date = getDate();
        if (date == 0) return;
        File url = null;
        try {
            url = plugin.downloadJourneyData(lbSelectVehicle.getText(), date);
        } catch (Exception e) {
            getPopup().error(null, e);
            return;
        }
        if(url != null) {
            refreshSurveys();

        }
    }

    /**
     * The FXML is loaded only on first use, with a null controller serving as the "not loaded yet"
     * marker, and later calls reuse the same root and controller; any Throwable, including
     * class-loading errors, is reported as RR3 not being installed.
     */
    public void showSetupCounter(SurveySequenceRec ssw) {
        try {
            if (rr3Setup.getController() == null) {
                FXMLLoader loader = getGCFileManager().
                        resources.newFXMLLoader("/solvedex/filemanager/surveys/rr3/RoadRunner3Setup.fxml");
                rr3Setup.root = (Parent) loader.load();
                rr3Setup.setController((RoadRunner3SetupController) loader.getController());
            }
            rr3Setup.initForSetup(ssw);
            rr3Setup.showModal(super.getGCFileManager().getLogo());
        } catch (Throwable th) {
            super.getPopup().error("The RR3 is not properly installed", th);
        }
    }

    /**
     * Same lazy load-once pattern as showSetupCounter, for the download screen.
     */
    public void showDownloadCounters() {
        try {
            if (rr3Download.getController() == null) {
                FXMLLoader loader = getGCFileManager().
                        resources.newFXMLLoader("/solvedex/filemanager/surveys/rr3/RoadRunner3Download.fxml");
                rr3Download.root = (Parent) loader.load();
                rr3Download.setController((RoadRunner3DownloadController) loader.getController());
            }
            rr3Download.init();
            rr3Download.showModal(super.getGCFileManager().getLogo());
        } catch (Throwable th) {
            super.getPopup().error("The RR3 is not properly installed", th);
        }
    }

    /**
     * Null means the setup screen opens without a site, survey or user filled in.
     */
    @FXML private void clickedSetupCounter(ActionEvent evt) {
        showSetupCounter(null);
    }


    /**
     * Order matters here: the sequence is looked up by the vehicle label and date, handed to
     * surveysController, drawn as a map, then exported as SIT and KML; any exception stops the
     * remaining steps and shows "Cannot set schedule".
     */
    private void refreshSurveys() {
        String vehicleID = lbSelectVehicle.getText();
        long date = getDate();
        if(date == 0) return;
        try {
            StationsWithSequence sws =
                    super.getCurrentProject().getStationsWithSequence();
            StationSurveySequence sequence =
                    sws.getStationSurveySequence(vehicleID, date);
            textSITFile.clear();

            // A missing sequence shows an error page and returns before surveysController or
            // either export is touched, though the SIT text has already been cleared.
            if(sequence == null) {
                browserView.getEngine().loadContent(SimpleHTMLTagPrinter.toErrorMessage("You must load a valid sequence"));
                return;
            }
            surveysController.setSurveySequence(sequence);

            SimpleMapWriter.PrintPointsResponse response = getGCFileManager().getMapperWrapper().
                    printProjectMapAsSequence(vehicleID, sequence.getDate(), sequence.getStations());
            if(!response.htmlFile.exists()) {
                browserView.getEngine().loadContent(SimpleHTMLTagPrinter.toErrorMessage(
                        response.htmlFile.getName() + " not found"));
            }
            else {
                // The alert handler is attached before load so that alert() calls made by the map
                // page while it loads reach showAlert.
                browserView.getEngine().setOnAlert(event -> showAlert(event.getData()));
                browserView.getEngine().load(response.getHTMLFileAsURIPath());
            }
            rebuildSITFile(sequence);

            FilterFilesInSequence filter = new FilterFilesInSequence(sequence);
            SortFilesInSequence sorter = new SortFilesInSequence(sequence);

            // Exporter parameter of the form "surveysequence|<vehicleID>|<yyyy-MM-dd>";
            // printAllKML adds a further "|<number>" part.
            String userParam = "surveysequence|" + sequence.vehicleID + "|"
                    + RawFmtUtils.simpleDateFormat("yyyy-MM-dd").format(sequence.getDate());
            GCFReaderExporter exporter = getCurrentProject().
                    newExporter("kml_gcfheaders", userParam, "kml_files");
            exporter.setDocTitle(sequence.vehicleID + " - " +
                    RawFmtUtils.simpleDateFormat("EEE yyyy-MM-dd").
                            format(sequence.getDate()));

            kmlFile = exporter.exportAllFilesInProject(filter,sorter);
        }
        catch (Throwable th) {
            getPopup().error("Cannot set schedule", th);
        }
    }

    /**
     * Exports with the mcsetup exporter, using the filter-code field passed through
     * Nullifier.nullify, then moves the result in the same directory to
     * "<vehicleID>_<yyyyMMdd>.sit" and shows its lines in the text area.
     */
    private void rebuildSITFile(StationSurveySequence sequence) throws Exception {
        FilterFilesInSequence filter = new FilterFilesInSequence(sequence);
        SortFilesInSequence sorter = new SortFilesInSequence(sequence);
        String sitFilterCode = Nullifier.nullify(textSITFileFilterCode.getText());
        File exportedSit = getCurrentProject()
                .newExporter("mcsetup", sitFilterCode, "sit_files")
                .exportAllFilesInProject(filter, sorter);
        sitFile = new File(exportedSit.getParentFile(),
                sequence.vehicleID + "_" +
                        RawFmtUtils.simpleDateFormat("yyyyMMdd").
                                format(sequence.getDate()) + ".sit");
        // The old target is deleted first because File.renameTo can fail on some platforms when
        // the target already exists.
        sitFile.delete();
        exportedSit.renameTo(sitFile);
        textSITFile.clear();
        List<String> lines = CopyUtils.loadStrings(sitFile);
        for(String line:lines) textSITFile.appendText(line + "\n");
    }

    /**
     * Writes one encoded set-survey-sequence command per vehicle/date pair, built from the project
     * name, vehicle, date and ordered station IDs; lines are collected in memory and stored only
     * at the end, so an exception leaves the file unwritten.
     */
    private void printAllPAU(File pauFile) throws Exception {
        List<String> lines = new ArrayList<>();
        StationsWithSequence sws =
                super.getCurrentProject().getStationsWithSequence();
        for(String vehicleID:sws.getVehicleIDs()) {
            for(Long date:sws.getDates(vehicleID)) {
                StationSurveySequence sequence = sws.
                        getStationSurveySequence(vehicleID, date);
                String[] stationIDs = sequence.toStationIDs();
                GCFM_PAU_Encoder enc = new GCFM_PAU_Encoder();
                String command = enc.toSetSurveySequenceID(
                        getCurrentProject().getProjectName(), vehicleID,
                        date, stationIDs);
                lines.add(command);
            }
        }
        CopyUtils.storeStrings(lines, pauFile);
    }

    /**
     * Runs the KML export once for every vehicle/date pair in the project, with the same filter,
     * sorter and document title as refreshSurveys, so kmlFile ends as the last one exported.
     */
    private void printAllKML() throws Exception {
        int numberInSet = 0;
        StationsWithSequence sws =
                super.getCurrentProject().getStationsWithSequence();
        for(String vehicleID:sws.getVehicleIDs()) {
            for(Long date:sws.getDates(vehicleID)) {
                StationSurveySequence sequence = sws.
                        getStationSurveySequence(vehicleID, date);
                FilterFilesInSequence filter = new FilterFilesInSequence(sequence);
                SortFilesInSequence sorter = new SortFilesInSequence(sequence);
                String userParam = "surveysequence|" + sequence.vehicleID + "|"
                        + RawFmtUtils.simpleDateFormat("yyyy-MM-dd").format(sequence.getDate())
                        + "|" + numberInSet;

                GCFReaderExporter exporter = getCurrentProject()
                        .newExporter("kml_gcfheaders", userParam, "kml_files");
                exporter.setDocTitle(sequence.vehicleID + " - " +
                        RawFmtUtils.simpleDateFormat("EEE yyyy-MM-dd").
                                format(sequence.getDate()));
                kmlFile = exporter.exportAllFilesInProject(filter,sorter);
            }
        }
    }

    /**
     * Entry point for alerts raised by the map page, passing the current engine along.
     */
    void showAlert(String message) {
        handle(message, browserView.getEngine());
    }

    /**
     * Expects "command|params": the text before the first '|' is trimmed, lowercased and matched
     * to a SurveyMapCommandEnum constant, and the rest is passed on untrimmed; a message without
     * '|', an unknown command, or a failing handler is ignored.
     */
    public void handle(String msg, WebEngine webEngine) {
        int pos = msg.indexOf('|');
        if(pos == -1) return;
        String cmd = msg.substring(0,pos).trim();
        String params = msg.substring(pos + 1);
        try {
            SurveyMapCommandEnum c = SurveyMapCommandEnum.valueOf(cmd.toLowerCase());
            c.handle(params, getGCFileManager(), webEngine);
        }
        catch(Exception e) {
            // noop
        }
    }



    /**
     * Selected means scanning into the vehicle, matching the direction passed to dataStore.scan.
     */
    private void setScanDirText(boolean value) {
        bnScanDir.setText(value ? "IN to Vehicle" : "OUT of Vehicle");
    }

    /**
     * The serial field is cleared only when the scan succeeds, so a rejected serial stays visible;
     * refresh runs in both cases to show the store's current state.
     */
    @FXML private void clickedScan(ActionEvent evt) {
        try {
            plugin.dataStore.scan(bnScanDir.isSelected(), txtScanSerialNumber.getText());
            txtScanSerialNumber.clear();
        } catch(Exception ex) { handleError(ex); }

        refresh();
    }

    /**
     * Enter in the serial field runs the same scan path; a null event is passed because
     * clickedScan does not read it.
     */
    @FXML private void doScanSerial(KeyEvent o) {
        if (o.getCode() == KeyCode.ENTER) clickedScan(null);
    }

    /**
     * Rebuilds the SIT file only when a valid date is selected, then reveals sitFile in the file
     * explorer.
     */
    @FXML private void clickedDownloadSIT(ActionEvent evt) {
        try {
            String vehicleID = lbSelectVehicle.getText();
            long date = getDate();
            if(date > 0) {
                StationsWithSequence sws = super.getCurrentProject().getStationsWithSequence();
                StationSurveySequence sequence = sws.getStationSurveySequence(vehicleID, date);
                rebuildSITFile(sequence);
            }
            getGCFileManager().fs.showFileInExplorer(sitFile);
        } catch(Exception ex) {
            getPopup().error("SIT Failed", ex);
        }
    }

    /**
     * Exports KML for every sequence, writes the PAU command file to the project temp dir as
     * "gcfm_surveysequence_<projectID>.pau", and reveals only the last KML file.
     */
    @FXML private void clickedDownloadKML(ActionEvent evt) {
        try {
            printAllKML();
            String fileName = "gcfm_surveysequence_" + super.getCurrentProject().getID() + ".pau";
            File pauFile = new File(super.getCurrentProject().getKeyFiles().getTempDir(), fileName);
            printAllPAU(pauFile);
            getGCFileManager().fs.showFileInExplorer(kmlFile);
        }
        catch(Exception ex) {
            getPopup().error("KML Failed", ex);
        }
    }

    /**
     * Always returns 0, which makes clickDate return before doing anything.
     */
    public long getSelectedDate() {
        return 0;
    }

    /**
     * A non-zero date other than today shows that day's events with scanning disabled, today runs
     * a full refresh, and exceptions are ignored.
     */
    @FXML private void clickDate(ActionEvent evt) {
        long newDate = getSelectedDate();
        if(newDate == 0) return;
        try {
            if(newDate != plugin.dataStore.today()) showEventsForDate(newDate);
            else refresh();
        }
        catch(Exception e) { }
    }

    @FXML private void clickSync(ActionEvent evt) {
        plugin.transfer.transferNow();
    }

    /**
     * The photo file is named from the current local time as yyyyMMdd_HHmmss.jpg in the project
     * export dir, so two photos taken within the same second get the same name.
     */
    @FXML private void clickedTakePhoto(ActionEvent evt) {
        try {
            File dir = getGCFileManager().getCurrentProject().getKeyFiles().getExportFileDir();
            String fileName = RawFmtUtils.simpleDateFormat("yyyyMMdd_HHmmss").format(System.currentTimeMillis()) + ".jpg";
            File jpeg = new File(dir, fileName);
            plugin.context.getFileManager().popupWindows.takePhoto(jpeg);
        } catch(Exception ex) { getPopup().error("Photo Failed", ex);  }
    }

    /**
     * Holds the setup controller and acts both as its finish callback, where accept closes the
     * window, and as the window-close listener, where handle disconnects the controller.
     */
    static class RR3SetupPopup extends AbstractPopupScreen<RoadRunner3SetupController>
            implements Consumer<Exception>, EventHandler<WindowEvent> {
        private BiConsumer<Object,Object> onError;
        private final SurveyManagerController owner;

        public RR3SetupPopup(SurveyManagerController o) {
            this.onError = o.getGCFileManager().messageLog.newBiCallback();
            this.owner = o;
        }

        @Override protected EventHandler<WindowEvent> getCloseListener() {
            return this;
        }
        protected String getTitle() { return "Road Runner 3"; }
        /**
         * With a record, the startup info carries the station ID as site, the survey ID as a
         * decimal string and the vehicle label as user; with null, the controller gets null
         * startup info.
         */
        public void initForSetup(SurveySequenceRec ssw) throws Exception {
            RR3StartupInfo startup = null;
            if(ssw != null) {
                startup = new RR3StartupInfo();
                startup.siteID = ssw.getStationID();
                startup.info2 = Long.toString(ssw.getSurveyID());
                startup.user = owner.lbSelectVehicle.getText();
            }
            controller.initForSetup(startup, this, onError);
        }
        @Override public void accept(Exception t) { close(); }
        @Override public void handle(WindowEvent event) { controller.disconnectAll(); }
        /**
         * Must run before initForSetup, since controller is null until set; it also ties the
         * controller to the owner's window.
         */
        private void setController(RoadRunner3SetupController c) {
            controller = c;
            controller.initOwner(owner.getWindow());
        }
    }

    /**
     * Same role as RR3SetupPopup for downloads, with no startup info passed to the controller.
     */
    static class RR3DownloadPopup extends AbstractPopupScreen<RoadRunner3DownloadController>
            implements Consumer<Exception>, EventHandler<WindowEvent> {
        private BiConsumer<Object,Object> onError;
        private final SurveyManagerController owner;
        public RR3DownloadPopup(SurveyManagerController o) {
            this.onError = o.getGCFileManager().messageLog.newBiCallback();
            this.owner = o;
        }
        @Override protected EventHandler<WindowEvent> getCloseListener() {
            return this;
        }
        protected String getTitle() { return "Road Runner 3"; }
        public void init() throws Exception {
            controller.initForDownload(this, onError);

        }
        @Override public void accept(Exception t) { close(); }
        @Override public void handle(WindowEvent event) { controller.disconnectAll(); }
        public void setController(RoadRunner3DownloadController c) {
            controller = c;
            controller.initOwner(owner.getWindow());
        }
    }

    /**
     * Constant names are lowercase so that the lowercased command from handle matches valueOf;
     * clickedmap ignores its parameters, and showggdirections opens them as an address in the
     * external browser.
     */
    enum SurveyMapCommandEnum {
        clickedmap {
            @Override
            public void handle(String params, GCFileManager gcfm, WebEngine webEngine) throws Exception {
            }
        },
        showggdirections {
            @Override
            public void handle(String params, GCFileManager gcfm, WebEngine webEngine) throws Exception {
                gcfm.showExternalBrowser(params);
            }
        };

        public abstract void handle(String params, GCFileManager gcfm, WebEngine webEngine) throws Exception;
    }

    /**
     * Keeps only files whose header station ID (S.SI) is one of the sequence's stations; repeated
     * station IDs in the sequence collapse into one set entry.
     */
    static class FilterFilesInSequence implements Predicate<RawTrafficDataPlusFilenameAndTags> {
        private final HashSet<String> stationIDs = new HashSet<>();
        public FilterFilesInSequence(StationSurveySequence sequence) {
            for(StationSurveySequence.StationSurveySequenceID ID:sequence.getIDs()) {
                stationIDs.add(ID.getStationID());
            }
        }
        @Override public boolean test(RawTrafficDataPlusFilenameAndTags t) {
            return stationIDs.contains(t.header().S.SI.getValue());
        }
    }

    /**
     * Orders headers by the survey sequence ID that ClientIdentifiers reads from each header's S
     * block; if either ID cannot be read, the pair compares as equal.
     */
    static class SortFilesInSequence implements Comparator<RawTrafficDataHeader> {
        public SortFilesInSequence(StationSurveySequence sequence) {
        }
        @Override public int compare(RawTrafficDataHeader o1, RawTrafficDataHeader o2) {
            try {
                SurveySequenceID sID1 = new SurveySequenceID(ClientIdentifiers.
                        getSurveySequenceID(o1.S));
                SurveySequenceID sID2 = new SurveySequenceID(ClientIdentifiers.
                        getSurveySequenceID(o2.S));
                return sID1.compareTo(sID2);
            } catch(Exception e) { return 0; }
        }
    }

    /**
     * Keeps the toggle's text in step with its selected state after initialize has set the initial
     * text.
     */
    static class ListenForScanDirChange implements ChangeListener<Boolean> {
        private SurveyManagerController parent;

        ListenForScanDirChange(SurveyManagerController p) { parent = p; }

        @Override public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
            parent.setScanDirText(newValue);
        }
    }

}
