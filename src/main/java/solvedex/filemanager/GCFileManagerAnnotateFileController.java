/*
 * A JavaFX form edits the header of a traffic-data file in one of three ways: annotating an
 * existing file, creating a new header-only file, or duplicating a file's header under a new
 * station ID. setForAnnotate, setForNew or setForDuplicate stores targetFile, sets which controls
 * can be seen and edited, and calls setHeader to copy header values into the fields. btnFile_Save
 * calls getHeader to write the fields back into targetFile's header, then either stores the
 * annotations through the project's file operations manager or imports a new file. Save reads the
 * mode back from textFE's visibility, so one of the three setters must run first. Static helpers
 * let other screens change station IDs, tags, TC and regions through popups.
 */
package solvedex.filemanager;

import solvedex.domod.PredominantSurfaceType;
import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.domod.SimpleAlphaNumericStationID;
import solvedex.fieldteam.surveys.SurveySequenceID;
import solvedex.filemanager.contracts.ContractHeaderSetup;
import solvedex.filemanager.dialogs.DialogInputHelper;
import solvedex.gcfreader.CameraFacingDirections;
import solvedex.gcfreader.CounterCoordinates;
import solvedex.gcfreader.CounterIdentifiers;
import solvedex.gcfreader.GCFileOperationsManager;
import solvedex.gcfreader.ImportFileResult;
import solvedex.gcfreader.Nullifier;
import solvedex.gcfreader.PsPrimaryRegions;
import solvedex.gcfreader.SurfaceTypeHelper;
import solvedex.gcfreader.config.HeaderSetupEnum;
import solvedex.gcfreader.extensions.wellalin.ClientIdentifiers;
import solvedex.gcfreader.extensions.wellalin.EstimatedADTAtStation;
import solvedex.gcfreader.extensions.wellalin.NumberOfCountersAtStation;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataHeaderFileDef;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.StationLabels;
import solvedex.traffic.formats.WKTimelessFileID;

import java.util.Map;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

/**
 * Depends on the base controller for getEngine, getMessages, getGCFileManager, getCurrentProject
 * and handleError, which every handler here uses.
 */
public class GCFileManagerAnnotateFileController extends GCFileManagerAbstractController
{
    @FXML private Button btnCancel;
    @FXML private Label lblFE;
    @FXML private TextField textFE;

    @FXML private HBox hboxSI;
    /**
     * Shown only in annotate mode, and hidden while textSI is editable, so in that mode a station
     * ID change goes through the execChangeSI dialog.
     */
    @FXML private Button btnChangeSI;// shown in annotate mode only
    @FXML private TextField textSI;
    @FXML private Button btnChangeTC;
    @FXML private Button btnShowTC;

    @FXML private Label lblSA;
    @FXML private TextField textSA;

    @FXML private TextField textST;
    @FXML private Label lblST_SS;
    @FXML private TextField textSS;

    @FXML private Label lblSU;
    @FXML private TextField textSU;

    @FXML private TextField textSG_lat;
    @FXML private TextField textSG_lng;
    @FXML private TextField textSG_devicelat;
    @FXML private TextField textSG_devicelng;
    private TextField textSG_devicehgt;

    @FXML private TextField textSL_regionname;
    @FXML private Button btnChangeRegion;
    /**
     * Managed by primaryRegionHelper together with textSL_regionname; setHeader and getHeader go
     * through the helper, not through this combo.
     */
    @FXML private ComboBox<PsPrimaryRegions.PrimaryRegion> cbSL_regionname;
    @FXML private TextField textSL_urbanareaname;
    @FXML private TextField textSL_zonename;
    @FXML private TextField textSL_pathid;
    @FXML private TextField textSL_pathname;
    @FXML private TextField textSL_N_pathname;
    @FXML private TextField textSL_E_pathname;
    @FXML private TextField textSL_S_pathname;
    @FXML private TextField textSL_W_pathname;
    @FXML private TextField textSL_pathclass;

    @FXML private TextField textSL_description;
    @FXML private Label lbSL_speedlimit;
    @FXML private TextField textSL_speedlimit;
    @FXML private Label lbSE_facing;
    @FXML private ComboBox<CameraFacingDirections.FacingDirection> cbSE_facing;
    @FXML private TextField textSL_tssurfacetype;// name
    @FXML private TextField textSL_tssurfacewidth;// metres
    @FXML private TextField textSL_groupname;
    @FXML private TextField textSL_price;
    @FXML private TextField text_tsproc_surveysequenceid;

    @FXML private Label lbSN;
    @FXML private TextField textSN0;
    @FXML private TextField textSN1;
    @FXML private TextField text_tsproc_stlayout;
    @FXML private TextField text_tsproc_clientassetid;
    @FXML private TextField text_tsproc_clientsurveyid;
    @FXML private TextField text_tsproc_estadt;
    @FXML private TextField text_tsproc_tmpid;
    @FXML private TextField text_tsproc_approvalid;

    @FXML private Label lbDirectionality;
    @FXML private Label lbSurfaceType;

    /**
     * Read only on the create and duplicate save path, where the chosen layout adds channels to
     * the new header.
     */
    @FXML private ComboBox<RoadwayLayoutManager.RoadwayLayoutCodeEnum> cbDirectionality;
    @FXML private ComboBox<PredominantSurfaceType> cbSurfaceType;
    /**
     * Holds the display strings from tcOptions; textTCMaxValue shows the maximum bin of the
     * selected TC record.
     */
    @FXML private ComboBox<String> cbTC;
    @FXML private TextField textTCMaxValue;

    @FXML private Tab tabChannels;
    /**
     * FXMLLoader injects the controller of an included view, named by the include's fx:id followed
     * by "Controller"; it supplies and receives the channel list.
     */
    @FXML private ChannelTableController channelTableController;

    /**
     * Builds a new three-element array on each call, so callers cannot change the combo contents
     * of another form through it.
     */
    public static PredominantSurfaceType[] getSurfaceTypes(){return new PredominantSurfaceType[]{PredominantSurfaceType.road, PredominantSurfaceType.crossing, PredominantSurfaceType.mixed};}

    @FXML public void initialize()
    {
        DialogInputHelper.setNumeric(textSG_lng, "#.0");
        DialogInputHelper.setNumeric(textSL_speedlimit, "#.0");
        DialogInputHelper.setNumeric(textTCMaxValue, "#");
        DialogInputHelper.setNumeric(textSL_price, "#.0");
        DialogInputHelper.setNumeric(textSG_devicelng, "#.0");
        DialogInputHelper.setNumericInteger(text_tsproc_stlayout);
        DialogInputHelper.setNumericInteger(text_tsproc_surveysequenceid);
        DialogInputHelper.setNumeric(textSL_tssurfacewidth, "0.0");
        DialogInputHelper.setNumericInteger(text_tsproc_estadt);
        cbTC.getItems().setAll(tcOptions.getAllTCStrings());
        // The converter is installed before the items, so the first list shown already uses the
        // message-based labels.
        cbDirectionality.setConverter(ChannelTableController.newRoadwayLayoutCodeEnumStringConverter(super.getMessages()));
        cbDirectionality.getItems().setAll(RoadwayLayoutManager.allWithoutSingleUTurnsOrCrossings());
        // Preselecting index 0 gives the create path a layout, unless the user clears it.
        cbDirectionality.getSelectionModel().select(0);
        cbSurfaceType.getItems().setAll(getSurfaceTypes());
        cbSE_facing.getItems().setAll(facing.allDirections);
        primaryRegionHelper = new PrimaryRegionHelper(cbSL_regionname, textSL_regionname);
        try {
            primaryRegionHelper.init(super.getEngine());
        } catch (Exception e) {
            super.handleError(e);
        }
    }

    /**
     * true is passed for create and duplicate: station ID, TC and its maximum become editable and
     * the layout and surface-type pickers appear. false (annotate) locks these and shows
     * btnChangeSI, so changes to them go through dialogs that update the project directly.
     */
    private void setItemsThatAreAlwaysFixedWhenBeingCreated(boolean isVisible)
    {
        textSI.setEditable(isVisible);
        btnChangeSI.setVisible(!isVisible);
        lbDirectionality.setVisible(isVisible);
        cbDirectionality.setVisible(isVisible);
        lbSurfaceType.setVisible(isVisible);
        cbSurfaceType.setVisible(isVisible);
        cbTC.setDisable(!isVisible);
        textTCMaxValue.setEditable(isVisible);
    }

    /**
     * Shows or hides the annotate-only fields; getInputMode reads textFE's visibility, so this
     * call also sets the mode that save follows.
     */
    private void setVisible(boolean visible)
    {
        textFE.setVisible(visible);
        textSA.setVisible(visible);
        textSS.setVisible(visible);
        textST.setVisible(visible);
        textSU.setVisible(visible);

        lblFE.setVisible(visible);
        lblSA.setVisible(visible);
        lblST_SS.setVisible(visible);
        lblSU.setVisible(visible);
    }

    protected final void setForAnnotate(FilesTableRowWrapper_File newFile)
    {
        // With null, the fields are hidden and targetFile is left as it was, so a later save takes
        // the create path.
        if (newFile == null) {
            setVisible(false);
            return;
        }
        targetFile = newFile;
        this.setVisible(true);
        textSI.setPromptText(null);
        setItemsThatAreAlwaysFixedWhenBeingCreated(false);
        btnCancel.setVisible(false);
        btnChangeTC.setVisible(true);

        this.textFE.requestFocus();

        // Fields are filled from the file's own header object, and getHeader later writes into
        // that same object on save.
        setHeader(targetFile, targetFile.header());
    }

    protected void setForNew()
    {
        this.setVisible(false);
        textSI.setPromptText("Enter a new station ID");
        setItemsThatAreAlwaysFixedWhenBeingCreated(true);
        btnCancel.setVisible(true);
        btnChangeTC.setVisible(false);

        // A header-only data object gives a blank header to fill in; setFV stamps it before it is
        // wrapped.
        RawTrafficDataPlusFilenameAndTags d = new RawTrafficDataPlusFilenameAndTags(WKTimelessFileID.headeronly);
        setFV(d.data.header.F);
        targetFile = new FilesTableRowWrapper_File(d);
        setHeader(targetFile, targetFile.header());
    }

    /**
     * Sets FD to the current time in epoch milliseconds and writes a fixed producer string into
     * FV; being public and static, other code that creates files can stamp them the same way.
     */
    public static void setFV(RawTrafficDataHeaderFileDef F)
    {
        F.FD = System.currentTimeMillis();// Set the date
        F.FV.producerVersion = "GC File Manager " + "2.1.47";
    }

    protected void setForDuplicate(FilesTableRowWrapper_File originalFile)
    {
        // A null original leaves the form in its previous mode and state.
        if (originalFile == null) return;
        // The new wrapper has its own empty header and keeps only the original's file ID; the
        // original's values reach it only through the fields, when getHeader runs on save.
        targetFile = new FilesTableRowWrapper_File();
        targetFile.fileName.fileID = originalFile.getFileID();
        this.setVisible(false);
        this.textSI.requestFocus();
        btnCancel.setVisible(true);
        btnChangeTC.setVisible(false);
        setItemsThatAreAlwaysFixedWhenBeingCreated(true);

        // have to set it up, so the dialog can tell user when station id is not right
        setHeader(targetFile, originalFile.header());

        // but do text this afterwards (or the setHeader function above will reset it to the original Station ID)
        textSI.setText(null);
        // The empty field with this prompt means the user must type a new station ID before save
        // accepts it.
        textSI.setPromptText("Copied from " + originalFile.getStationIDUpperCase());
    }

    /**
     * Duplicate and create both hide textFE, so both are reported as create and take the same save
     * path.
     */
    private InputMode getInputMode(){return (this.textFE.isVisible() ? InputMode.annotate : InputMode.create);}

    enum InputMode {annotate, create, duplicate}

    /**
     * Shared by all instances and by static callers; its allDirections fills the facing combo.
     */
    public static final CameraFacingDirections facing = new CameraFacingDirections();
    protected final TCOptions tcOptions = new TCOptions();
    private PrimaryRegionHelper primaryRegionHelper;
    private FilesTableRowWrapper_File targetFile;

    /**
     * The boolean result is not used; execChangeSI reloads the file list on success.
     */
    @FXML private void btnClickedChangeSI(ActionEvent evt)
    {
        execChangeSI(targetFile.fileName, this.getGCFileManager());
    }

    /**
     * Parses the file name, checks the tag store can read it, then asks for a number with default
     * 0. null or 0 cancels; the sign chooses the flag and the absolute value is the tag ID, e.g. 5
     * sets tag 5 true and -7 sets tag 7 false. The long is narrowed with intValue, so only its low
     * 32 bits count. Any exception returns false without a message.
     */
    protected static boolean execChangeTag(String currentFilename, GCFileManager gcfm)
    {
        RawTrafficDataFilename rawFileName = new RawTrafficDataFilename(currentFilename);
        try {
            // If the tag store cannot handle this file name it throws here, and the method returns
            // false before any prompt appears.
            gcfm.getCurrentProject().getPs().tags().getValues(rawFileName);
            Long newTagID = gcfm.popup.promptLong("Tag", new String[]{"Add tag for " + currentFilename}, 0L, null, true, null);
            if (newTagID == null)return false;
            if (newTagID.intValue() == 0)return false;
            gcfm.getCurrentProject().getPs().tags().setValue(rawFileName, Math.abs(newTagID.intValue()), (newTagID.intValue() > 0), null);
            return true;
        } catch (Exception e){
            return false;
        }

    }

    /**
     * Renames one file's station. It returns false if the current ID is missing, the prompt is
     * cancelled, the new ID differs only by case (e.g. "abc1" to "ABC1") or validation or the
     * change fails. It returns true once the project change succeeds, even if the reload after it
     * fails.
     */
    protected static boolean execChangeSI(RawTrafficDataFilename fileName, GCFileManager gcfm)
    {
        String currentStationID = Nullifier.nullify(fileName.getStationID());
        if (currentStationID == null){return false;}
        String newStationID = gcfm.popup.promptString("Change Station ID for " + fileName, new String[]{"Enter a new value"}, currentStationID, true, null);
        if (newStationID == null)return false;
        if (newStationID.equalsIgnoreCase(currentStationID)) return false;

        GCFileManagerCurrentProject.ChangesToStationIDResult result = null;
        try {
            // The value returned by validation replaces the typed text, so the project receives
            // the validated form.
            newStationID = SimpleAlphaNumericStationID.assertValidStationID(newStationID);
        } catch (Exception ex) {
            gcfm.popup.error(newStationID, "Cannot change Station ID", ex);
            return false;
        }

        try {
            result = gcfm.getCurrentProject().changeStationID(fileName, newStationID);
        } catch (Exception ex) {
            gcfm.handleException(ex, "Changing station ID to " + newStationID);
            return false;
        }
        // The counts come from the project's change result and are logged only when a result was
        // returned.
        if (result != null)gcfm.messageLog.info("Changed station"
                + " gcf_renamed=" + result.gcfRenamed 
                + " gcf_notrenamed=" + result.gcfNotRenamed 
                + " cache_cleared=" + result.reportCacheCleared
                + " images_changed=" + result.imagesChanged);// report the number of gcf files re-named
        try {
            // A reload failure is reported but does not undo the change or alter the true result.
            gcfm.reloadFiles(true, false);
        } catch (Exception ex) {
            gcfm.handleException(ex, "Reload files after changing station ID to " + newStationID);
        }
        return true;// ok
    }

    /**
     * Same steps as the file-name overload, but the project changes every file with the given
     * station ID, not one named file.
     */
    protected static boolean execChangeSI(String currentStationID, GCFileManager gcfm)
    {
        currentStationID = Nullifier.nullify(currentStationID);
        if (currentStationID == null){return false;}
        String newStationID = gcfm.popup.promptString("Change this Station ID", new String[]{"Enter a new value"}, currentStationID, true, null);
        if (newStationID == null) return false;
        if (newStationID.equalsIgnoreCase(currentStationID)) return false;
        GCFileManagerCurrentProject.ChangesToStationIDResult result = null;
        try {
            newStationID = SimpleAlphaNumericStationID.assertValidStationID(newStationID);
        } catch (Exception ex) {
            gcfm.popup.error(newStationID, "Cannot change Station ID", ex);
            return false;
        }
        try {
            result = gcfm.getCurrentProject().changeStationID(currentStationID, newStationID);
        } catch (Exception ex) {
            gcfm.handleException(ex, "Changing station ID to " + newStationID);
            return false;
        }
        if (result != null)gcfm.messageLog.info("Changed station"
                + " gcf_renamed=" + result.gcfRenamed 
                + " gcf_notrenamed=" + result.gcfNotRenamed 
                + " cache_cleared=" + result.reportCacheCleared
                + " images_changed=" + result.imagesChanged);// report the number of gcf files re-named

        try {
            gcfm.reloadFiles(true, false);
        } catch (Exception ex) {
            gcfm.handleException(ex, "Reload files after changing station ID to " + newStationID);
        }
        return true;// ok
    }

    /**
     * Returns null when the file has no station coordinate; otherwise any exception from the
     * project's region lookup reaches the caller. btnClickedChangeRegion shows the entry's value
     * as the region name.
     */
    public static Map.Entry<String,String> execGetRegion(FilesTableRowWrapper_File f, GCFileManager gcfm) throws Exception
    {
        if (! f.getStationCoordinateIsSet()){ return null; }
        return gcfm.getCurrentProject().primaryRegionLookup.execGetRegion(f.getLatitude(), f.getLongitude());
    }

    /**
     * Prompts with all TC options and returns if cancelled or unchanged. The fields are updated
     * before the project change, so if changeTC throws, both fields are put back to their old
     * values and an error is shown. After a successful change the file list is reloaded.
     */
    @FXML private void btnClickedChangeTC(ActionEvent evt)
    {
        String currentValue = this.cbTC.getValue();
        String currentMax = this.textTCMaxValue.getText();
        String newTCStr = super.getGCFileManager().popup.prompt("Set the TC", "TC", tcOptions.getAllTCsArray(), currentValue, null);
        if (newTCStr == null)return;
        if (currentValue.equals(newTCStr))return;
        try {
            TCOptions.TCRecord newValue = tcOptions.createTCRecord(newTCStr);
            cbTC.setValue(newValue.toString());
            // The maximum shown comes from the new TC's maximum bin, not from what was typed.
            textTCMaxValue.setText(Integer.toString(newValue.getTC().getMaximumBin()));
            super.getCurrentProject().counts().changeTC(targetFile.fileName, newValue.getTC());
        } catch (Exception ex) {
            cbTC.setValue(currentValue);
            textTCMaxValue.setText(currentMax);
            super.getGCFileManager().popup.error("Change TC to "+ newTCStr, "Error Changing TC", ex);
            return;
        }
        try {
            // The TC change is already stored, so a reload failure is reported on its own.
            super.getGCFileManager().reloadFiles(true, false);
        } catch (Exception ex) {
            super.getGCFileManager().handleException(ex, "Reload files after changing TC " + newTCStr);
        }
    }

    // Splits a "lat,lng" value typed into the latitude field into the latitude and longitude fields.
    static class LatLngValueFixup
    {
        /**
         * Reads and writes the parent's private latitude and longitude fields, which a nested
         * class may access.
         */
        final GCFileManagerAnnotateFileController parent;
        LatLngValueFixup(GCFileManagerAnnotateFileController p) {parent = p;}
        /**
         * Only the first comma splits: "-33.86, 151.2" gives "-33.86" and "151.2", while "1,2,3"
         * gives "2,3", which fails to parse, so nothing changes. Both parts are parsed before
         * either field is written, so the two fields change together or not at all; any exception,
         * including null text, is ignored.
         */
        public void execute(){
            try {
                String latValue = parent.textSG_lat.getText();// lat, or comma-separated-string
                int pos1;
                if ((pos1 = latValue.indexOf(',')) == -1) return;
                String latStr = latValue.substring(0, pos1).trim();// portion up to the first comma
                String lngStr = latValue.substring(pos1 + 1).trim();// portion starting just after the comma
                Double.parseDouble(latStr);// yes, this will throw NFE if it is not number
                Double.parseDouble(lngStr);
                parent.textSG_lat.setText(latStr); // the before ','
                parent.textSG_lng.setText(lngStr); // the part after ','
            } catch (Exception e){
            }
        }
    }

    /**
     * Built with 0.0 as its default; hasLatLng and btnClickedChangeRegion treat 0 as no
     * coordinate.
     */
    private final GetDoubleFromTextField getDoubleFromText = new GetDoubleFromTextField(0.0);
    private double getLat() { return getDoubleFromText.applyAsDouble(this.textSG_lat);}
    private double getLng() { return getDoubleFromText.applyAsDouble(this.textSG_lng);}
    /**
     * Only latitude is checked, so btnClickedSearch uses coordinates whenever the latitude is
     * non-zero.
     */
    private boolean hasLatLng(){ return getLat() != 0;}

    /**
     * A latitude or longitude of 0, or a lookup with no entry or no name, is raised as an
     * exception and shown in a popup, leaving the region field unchanged. On success the name is
     * written straight into textSL_regionname.
     */
    @FXML private void btnClickedChangeRegion(ActionEvent evt)
    {
        double lat;
        double lng;

        try {
            lat = getLat();
            lng = getLng();
            if (lat == 0 || lng == 0)GCThrowException.throwException(100);// no data to work with
            Map.Entry<String,String> ID_Name = super.getCurrentProject().primaryRegionLookup.execGetRegion(lat, lng);
            if (ID_Name == null || ID_Name.getValue() == null){
                GCThrowException.throwException(101, lat + "," + lng);
            } else {
                this.textSL_regionname.setText(ID_Name.getValue());
            }
        } catch (Exception ex) {
            super.getGCFileManager().popup.error(this, "Locate Region", ex);
            return;
        }

    }

    /**
     * The record is looked up with a maximum of 0 because only its ID is needed; Throwable is
     * caught, so errors as well as exceptions go to handleError.
     */
    @FXML private void btnClickedShowTC(ActionEvent evt)
    {
        String currentTCValue = this.cbTC.getValue();
        try {
            TCOptions.TCRecord tcRec = tcOptions.getFrom(currentTCValue, 0);
            super.getCurrentProject().getClassificationSystemManager().exec(tcRec.getID());
        } catch (Throwable ex) {
            handleError(ex, currentTCValue);
        }
    }

    /**
     * Non-zero latitude picks a coordinate search; otherwise text from the fields is used, and a
     * null URL opens no browser.
     */
    @FXML private void btnClickedSearch(ActionEvent evt)
    {
        String url = (hasLatLng() ? getLocationFromLatLng() : getLocationFromText());
        if (url != null)super.getGCFileManager().showExternalBrowser(url);
    }

    private String getLocationFromLatLng(){
        return super.getEngine().config.googleMaps.getPlace(getLat(), getLng());
    }

    /**
     * Joins road, city and region in that order with ", ", skipping values that nullify to null.
     * For example road "Main St", no city and region "North" gives "Main St, North"; if all three
     * are empty it returns null.
     */
    private String getLocationFromText()
    {
        StringBuilder params = new StringBuilder();
        String road = Nullifier.nullify(textSL_pathname.getText());
        if (road != null)params.append(road);
        String city = Nullifier.nullify(textSL_urbanareaname.getText());
        if (city != null) { if (params.length() > 0)params.append(", "); params.append(city);}
        String region = Nullifier.nullify(textSL_regionname.getText());
        if (region != null) { if (params.length() > 0)params.append(", "); params.append(region);}
        if (params.length() == 0) return null;
        return super.getEngine().config.googleMaps.getPlace(params.toString());
    }

    /**
     * Returns at once if no mode was set. getHeader first writes all fields into targetFile's
     * header. Annotate stores the header through the file operations manager; create or duplicate
     * validates, builds channels and imports a new file. Any exception is passed to
     * handleException and skips the workbench reset.
     */
    @FXML protected void btnFile_Save(ActionEvent evt) throws Exception
    {
        if (targetFile == null) {return;}
        // Passed to setHeaderAnnotations; false keeps setHeaderAnnotations from writing channels
        // again after replaceChannels has already stored them.
        boolean CHANGE_CHANNELS = true;// param below, set to false to preserve channels
        try {
            getHeader(targetFile.header());
            GCFileManagerCurrentProject cp = getCurrentProject();
            if (this.getInputMode() == InputMode.annotate) // updating the file name
            {
                GCFileOperationsManager fom = cp.getFileOperationsMan();
                if (channelTableController.didAddChannels()){
                    fom.replaceChannels(targetFile.fileName, channelTableController.getNewChannels());
                    CHANGE_CHANNELS = false;
                } else channelTableController.assignChannels(targetFile.header().S);
                fom.setHeaderAnnotations(targetFile.fileName.toString(), targetFile.header(), CHANGE_CHANNELS, null);
            }
            else // Initialize the file creation
            {
                String stationID = getText(textSI);
                // An invalid ID shows a popup inside assertStationID; returning here keeps the
                // form open for correction.
                if (! assertStationID(stationID))return;

                RoadwayLayoutManager.RoadwayLayoutCodeEnum directionality = cbDirectionality.getValue();
                // Without a layout the save stops with a message, since the channels are built
                // from it.
                if (directionality == null) { getGCFileManager().popup.alert(null, getMessages().getErrorMessage(102)); return; }
                PredominantSurfaceType surfaceType = cbSurfaceType.getValue();

                String currentTCValue = this.cbTC.getValue();
                // An empty or non-numeric maximum throws here, so the outer catch reports it and
                // nothing is imported.
                int maxVCValue = Integer.parseInt(textTCMaxValue.getText());
                TCOptions.TCRecord currentTC = tcOptions.getFrom(currentTCValue, maxVCValue);
                // Replaces the TC that getHeader wrote, so the header has the maximum entered in
                // the field.
                currentTC.assignTo(targetFile.header().T);

                // Header and file name get the same ID, so the imported file is named after its
                // station.
                targetFile.header().S.SI.set(stationID);
                targetFile.fileName.setStationID(stationID);

                // adds the channels for the chosen directionality
                RoadwayLayoutManager.RoadwayLayoutContext context = RoadwayLayoutManager.createContextForStation(targetFile.header().S, getMessages());
                directionality.addChannels(context);

                // Runs after addChannels, so the table's channels are applied to a header that
                // already has the layout's channels; the flag is still true on this path.
                if (CHANGE_CHANNELS)channelTableController.assignChannels(targetFile.header().S);

                // A null surface type leaves the header's surface settings as getHeader left them.
                if (surfaceType != null)surfaceType.accept(targetFile.header().S);

                // Contract defaults are applied last, to the complete header; any Throwable,
                // including a class that cannot be loaded, is ignored and the file is created
                // without them.
                try {
                    ContractHeaderSetup contractSetup_FIXME = createContractHeaderSetup(super.getEngine().config.nationalConventions.headerDefaults);
                    contractSetup_FIXME.accept(targetFile.header());
                } catch (Throwable ex) {}

                ImportFileResult result = super.getEngine().importFile.toProject(cp.getID(), new RawTrafficData(targetFile.header()), targetFile.fileName, false);
                // The import reports failure in its result rather than throwing, so it is rethrown
                // to reach the outer catch and skip the reset.
                if (result.ex != null)throw result.ex;
            }
            // Reloads the file list and shows the workbench, on the current thread.
            this.newResetWorkbench(true).run();
        } catch(Exception e){
            super.getGCFileManager().handleException(e, null);
        }
    }

    /**
     * Loads the class named by the defaults and calls its no-argument constructor; it throws if
     * the class is missing, cannot be built, or is not a ContractHeaderSetup.
     */
    public static ContractHeaderSetup createContractHeaderSetup(HeaderSetupEnum headerDefaults) throws Exception {
        return (ContractHeaderSetup)Class.forName(headerDefaults.getClassname()).newInstance();
    }

    /**
     * Turns a validation exception into a popup and false; the validated value is discarded, and
     * the caller keeps its own string.
     */
    private boolean assertStationID(String stationID) throws Exception
    {
        try {
            SimpleAlphaNumericStationID.assertValidStationID(stationID);
            return true;
        } catch (Exception ex) {
            super.getGCFileManager().popup.error(stationID, null, ex);
            return false;
        }
    }

    /**
     * Copies header values into the fields. header can differ from f.header(): duplicate passes
     * the original's header while f is the new wrapper, and f still supplies the speed label and
     * the channel table.
     */
    private void setHeader(FilesTableRowWrapper_File f, RawTrafficDataHeader header)
    {
        this.textSI.setText(header.S.SI.getValue());
        this.textFE.setText(header.F.FE);
        this.textSA.setText(header.S.SA);
        this.textSS.setText(header.S.SS);
        this.textST.setText(header.S.ST);
        this.textSU.setText(header.S.SU);

        // TC
        TCOptions.TCRecord tc = tcOptions.getFrom(header.T.TC);
        this.cbTC.setValue(tc.toString());
        this.textTCMaxValue.setText(Integer.toString(tc.getTC().getMaximumBin()));

        // Set through the helper so the region combo and text field agree.
        primaryRegionHelper.setPrimaryRegion(FilesCol.region.getText(header, super.getMessages()));
        this.textSL_urbanareaname.setText(FilesCol.city.getText(header, super.getMessages()));
        this.textSL_zonename.setText(FilesCol.zone.getText(header, super.getMessages()));
        this.textSL_pathid.setText(FilesCol.route.getText(header, super.getMessages()));
        this.textSL_pathname.setText(FilesCol.road.getText(header, super.getMessages()));
        this.textSL_N_pathname.setText(FilesCol.road_n.getText(header, super.getMessages()));
        this.textSL_E_pathname.setText(FilesCol.road_e.getText(header, super.getMessages()));
        this.textSL_S_pathname.setText(FilesCol.road_s.getText(header, super.getMessages()));
        this.textSL_W_pathname.setText(FilesCol.road_w.getText(header, super.getMessages()));
        this.textSL_pathclass.setText(FilesCol.rFC.getText(header, super.getMessages()));

        this.textSL_description.setText(FilesCol.description.getText(header, super.getMessages()));

        this.textSL_speedlimit.setText(FilesCol.speed.getText(header, super.getMessages()));

        this.textSL_groupname.setText(FilesCol.group.getText(header, super.getMessages()));
        this.textSL_tssurfacetype.setText(FilesCol.tssurfacetype.getText(header, super.getMessages()));
        // If the width cannot be read, including a null number whose toString throws, the field is
        // cleared instead.
        try {this.textSL_tssurfacewidth.setText(FilesCol.tssurfacewidth.getNumber(header, super.getMessages()).toString());} catch (Exception ex) {this.textSL_tssurfacewidth.clear();}
        this.textSL_price.setText(FilesCol.price.getText(header, super.getMessages()));

        // Cleared first so a previous file's serial numbers are not left if the getters throw.
        this.textSN0.setText(null);
        this.textSN1.setText(null);
        CounterIdentifiers ci = new CounterIdentifiers(header.S);
        this.textSN0.setText(ci.getSerialNumber(0));
        this.textSN1.setText(ci.getSerialNumber(1));

        Number s = f.getSpeed();
        // The speed label is truncated with intValue, e.g. 59.9 shows as "59"; no speed clears the
        // label.
        if (s != null) { this.lbSL_speedlimit.setText(Integer.toString(s.intValue()));} else { this.lbSL_speedlimit.setText(null);}

        try {
            // If the direction cannot be read, the combo keeps its previous value.
            CameraFacingDirections.FacingDirection dir = facing.getDirection(header.S);
            this.cbSE_facing.setValue(dir);
        } catch (Exception ex) {}

        this.textSG_lat.setText(Double.toString(header.S.SG.point.getLatitude()));
        this.textSG_lng.setText(Double.toString(header.S.SG.point.getLongitude()));

        // Cleared first so a file with no device coordinate does not show the previous file's
        // values.
        this.textSG_devicelat.setText(null);
        this.textSG_devicelng.setText(null);

        CounterCoordinates cc = new CounterCoordinates(header.S);
        LatLongCoordinate llh = cc.getCoordinate();
        if (llh != null) {
            this.textSG_devicelat.setText(Double.toString(llh.getLatitude()));
            this.textSG_devicelng.setText(Double.toString(llh.getLongitude()));
        }

        Number tsproc_stlayout = FilesCol.numCounters.getNumber(header, getMessages());
        // The counter count is truncated to an int for display; a null count clears the field.
        if (tsproc_stlayout != null) {this.text_tsproc_stlayout.setText(Integer.toString(tsproc_stlayout.intValue()));} else {this.text_tsproc_stlayout.clear();}

        String v = FilesCol.surveySequenceID.getText(header, getMessages());
        this.text_tsproc_surveysequenceid.setText(v);

        ClientIdentifiers clientIDs = new ClientIdentifiers(header.S);
        this.text_tsproc_clientassetid.setText(clientIDs.getAssetID());
        this.text_tsproc_clientsurveyid.setText(clientIDs.getSurveyID());
        this.text_tsproc_tmpid.setText(clientIDs.getTMPID());
        this.text_tsproc_approvalid.setText(clientIDs.getSurveyApprovalID());

        EstimatedADTAtStation adt = new EstimatedADTAtStation(header.S);
        Number vadt = adt.getNumber();
        // The estimated ADT is truncated to an int for display; no value clears the field.
        if (vadt != null) {this.text_tsproc_estadt.setText(Integer.toString(vadt.intValue()));} else {this.text_tsproc_estadt.clear();}
        // Channels are loaded last, from the same header whose station values are shown above.
        channelTableController.setChannels(f, header.S);
    }


    /**
     * Writes the fields into the given header in place; text fields go through Nullifier.nullify.
     * Reading a field that fails to parse is ignored, and the header keeps its earlier value for
     * that item.
     */
    private void getHeader(RawTrafficDataHeader header)
    {
        header.F.FE = getText(this.textFE);
        header.S.SA = getText(this.textSA);
        header.S.SS = getText(this.textSS);
        header.S.ST = getText(this.textST);
        header.S.SU = getText(this.textSU);

        CounterIdentifiers ci = new CounterIdentifiers(header.S);
        ci.setSerialNumbers(getText(this.textSN0), getText(this.textSN1));

        int currentTCMax = 0;
        // A maximum that fails to parse becomes 0 before the TC record is built.
        try {currentTCMax = Integer.parseInt(textTCMaxValue.getText());} catch (Exception ex) {}

        TCOptions.TCRecord o = tcOptions.getFrom(cbTC.getValue(), currentTCMax);
        o.assignTo(header.T);

        // Removing the label before adding it leaves one region label per save instead of adding
        // another each time.
        header.S.SL.removeStationLabel(StationLabelElementField.regionname);
        // The region comes from the helper, not directly from textSL_regionname.
        header.S.SL.addStationLabel(StationLabelElementField.regionname, this.primaryRegionHelper.getPrimaryRegion());

        setHeaderLabel(header.S.SL, StationLabelElementField.urbanareaname, this.textSL_urbanareaname);
        setHeaderLabel(header.S.SL, StationLabelElementField.zonename, this.textSL_zonename);
        setHeaderLabel(header.S.SL, StationLabelElementField.pathid, this.textSL_pathid);
        setHeaderLabel(header.S.SL, StationLabelElementField.pathclass, this.textSL_pathclass);

        setHeaderLabel(header.S.SL, StationLabelElementField.pathname, this.textSL_pathname);
        setDirectionHeaderLabel(header.S.SL, ChannelDirEnum.n, StationLabelElementField.pathname, this.textSL_N_pathname);
        setDirectionHeaderLabel(header.S.SL, ChannelDirEnum.e, StationLabelElementField.pathname, this.textSL_E_pathname);
        setDirectionHeaderLabel(header.S.SL, ChannelDirEnum.s, StationLabelElementField.pathname, this.textSL_S_pathname);
        setDirectionHeaderLabel(header.S.SL, ChannelDirEnum.w, StationLabelElementField.pathname, this.textSL_W_pathname);

        setHeaderLabel(header.S.SL, StationLabelElementField.description, this.textSL_description);
        setHeaderLabel(header.S.SL, StationLabelElementField.speedlimit, this.textSL_speedlimit);
        setHeaderLabel(header.S.SL, StationLabelElementField.groupname, this.textSL_groupname);
        setHeaderLabel(header.S.SL, StationLabelElementField.price, this.textSL_price);

        try {
            CameraFacingDirections.FacingDirection fd = this.cbSE_facing.getValue();
            CameraFacingDirections.setDirection(fd, header.S);
        } catch (Exception ex) {}

        // Device coordinates are written with an empty third value; any failure leaves the counter
        // coordinates as they were.
        try {
            CounterCoordinates c = new CounterCoordinates(header.S);
            c.set(GetDoubleFromTextField.trimmedNumber(this.textSG_devicelat), GetDoubleFromTextField.trimmedNumber(this.textSG_devicelng), "");
        } catch (Exception ex) {}

        try {
            // The split runs before the coordinates are read, so "lat, lng" pasted into the
            // latitude field is stored as two numbers.
            LatLngValueFixup fixup = new LatLngValueFixup(this);
            fixup.execute();
            header.S.SG.point.setLatLng(getLat(), getLng());
        } catch (Exception ex) {}

        NumberOfCountersAtStation n = new NumberOfCountersAtStation(header.S);
        // The count is passed as nullified text; NumberOfCountersAtStation does the conversion.
        n.set(Nullifier.nullify(this.text_tsproc_stlayout.getText()));

        ClientIdentifiers c = new ClientIdentifiers(header.S);
        c.setAssetID(Nullifier.nullify(this.text_tsproc_clientassetid.getText()));
        c.setSurveyID(Nullifier.nullify(this.text_tsproc_clientsurveyid.getText()));
        c.setTMPID(Nullifier.nullify(this.text_tsproc_tmpid.getText()));
        c.setSurveyApprovalID(Nullifier.nullify(this.text_tsproc_approvalid.getText()));

        try {
            EstimatedADTAtStation adt = new EstimatedADTAtStation(header.S);
            adt.set(this.text_tsproc_estadt.getText());
        } catch (Exception ex) {}

        try {
            // A blank or non-numeric sequence ID makes parseLong throw, so the setter is skipped
            // and the header keeps its existing value.
            SurveySequenceID ssid = SurveySequenceID.fromInt(Long.parseLong(text_tsproc_surveysequenceid.getText()));
            c.setSurveySequenceID(ssid.toString());
        } catch (Exception e){}

        SurfaceTypeHelper sth = new SurfaceTypeHelper(header);
        sth.setName(Nullifier.nullify(textSL_tssurfacetype.getText()));
        try{
            // A width that fails to parse leaves the stored width unchanged; the name above is
            // always written.
            sth.setWidthM(Double.parseDouble(textSL_tssurfacewidth.getText()));
        } catch(Exception e){}
    }

    /**
     * Delegates to the String overload with the field's current text.
     */
    protected static void setHeaderLabel(StationLabels SL, StationLabelElementField field, TextField tf)
    {
        setHeaderLabel(SL, field, tf.getText());
    }

    /**
     * Removing before adding replaces the label instead of adding a second one for the same field.
     */
    protected static void setHeaderLabel(StationLabels SL, StationLabelElementField field, String text)
    {
        SL.removeStationLabel(field);
        SL.addStationLabel(field, Nullifier.nullify(text));
    }

    protected static void setDirectionHeaderLabel(StationLabels SL, ChannelDirEnum dir, StationLabelElementField field, TextField tf)
    {
        setDirectionHeaderLabel(SL, dir, field, tf.getText());
    }

    /**
     * Same remove-then-add replacement, for one direction of one label field.
     */
    protected static void setDirectionHeaderLabel(StationLabels SL, ChannelDirEnum dir, StationLabelElementField field, String text)
    {
        SL.removeDirectionLabel(dir, field);
        SL.addDirectionLabel(dir, field, Nullifier.nullify(text));
    }

    /**
     * Returns an action without running it: true reloads files and shows the workbench, false only
     * refreshes the workbench table.
     */
    public Runnable newResetWorkbench(boolean reloadFiles_or_repaintWorkbench)
    {
        if (reloadFiles_or_repaintWorkbench){
            return new ResetFilesAndShowWorkbench(getGCFileManager());
        }
        return new RefreshWorkbench(getGCFileManager());
    }

    static class RefreshWorkbench implements Runnable
    {
        private final GCFileManager gcfm;
        private RefreshWorkbench(GCFileManager gcfm){this.gcfm = gcfm;}
        @Override public void run() {
            gcfm.refreshWorkbenchFileTable();
        }
    }

    /**
     * If the reload throws, showing the workbench is skipped and the exception only goes to
     * gcfm.debug, with no popup.
     */
    static class ResetFilesAndShowWorkbench implements Runnable
    {
        private final GCFileManager gcfm;
        private ResetFilesAndShowWorkbench(GCFileManager gcfm){this.gcfm = gcfm;}
        @Override public void run()
        {
            try {
                gcfm.reloadFiles(true, true);
                gcfm.showFileWorkbench(false);
            } catch(Exception ex) {gcfm.debug(ex);   }
        }
    }

    /**
     * Every header text read in getHeader and the station ID read on save go through this, so they
     * get the same nullify treatment.
     */
    private static String getText(TextField tf) { return Nullifier.nullify(tf.getText());}
}
