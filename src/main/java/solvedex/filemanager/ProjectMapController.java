/*
 * Drives a map page in a WebView next to a side-drawer form for creating or editing one station's
 * header annotations. Map callbacks fill the coordinate pair that last had focus, and a station
 * selected on the map loads its default or first file into the form. Save builds a new
 * RawTrafficDataHeader from the form. If no station with that ID exists it imports a blank
 * station, otherwise it updates the existing station's first file, and then it reloads the map
 * page. initialize must run before setFile or save, because it creates cameraFacing and
 * primaryRegionHelper.
 */
package solvedex.filemanager;

import solvedex.domod.PredominantSurfaceType;
import solvedex.domod.SimpleAlphaNumericStationID;
import solvedex.filemanager.dialogs.DialogInputHelper;
import solvedex.gcfreader.CameraFacingDirections;
import solvedex.gcfreader.CounterCoordinates;
import solvedex.gcfreader.CounterIdentifiers;
import solvedex.gcfreader.Nullifier;
import solvedex.gcfreader.extensions.wellalin.ClientIdentifiers;
import solvedex.gcfreader.extensions.wellalin.NumberOfCountersAtStation;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.StationLabelElementField;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebEvent;
import javafx.scene.web.WebView;

import org.osm.NominatimResultItem;

public class ProjectMapController extends GCFileManagerAbstractController{
    @FXML private _PrimaryTitleController primaryTitleController;
    @FXML private WebView browserView;
    @FXML private SplitPane splitPane;
    @FXML private ScrollPane leftSideDrawer;
    /**
     * Drawer width that showTools restores. hideTools overwrites it with the split pane's current
     * position before collapsing, so the 0.2 default only lasts until the first hide.
     */
    private double dividerPosition = .2;
    
    /**
     * Given the current station ID text, produces the next ID. resetInputs uses it when
     * checkIncrement is ticked.
     */
    private Function<String,String> stationIDSequence = new SimpleAlphaNumericStationID();
    
    @FXML private Label lblStationCoordinates;
    @FXML private TextField textLatStation;
    @FXML private TextField textLngStation;
    @FXML private TextField text_tsproc_stlayout;
    @FXML private TextField text_tsproc_clientassetid;
    @FXML private TextField text_tsproc_clientsurveyid;    
    @FXML private TextField text_tsproc_surveysequenceid;
    
    
    @FXML private Label lblCounterCoordinates;
    @FXML private TextField textSG_devicelat;
    @FXML private TextField textSG_devicelng;
    
    @FXML private TextField textStationID;
    @FXML private TextField textSL_pathid;
    @FXML private TextField textSL_pathname;
    @FXML private TextField textSL_N_pathname;
    @FXML private TextField textSL_E_pathname;
    @FXML private TextField textSL_S_pathname;
    @FXML private TextField textSL_W_pathname;
    @FXML private TextField textSL_description;
    @FXML private TextField textSL_pathclass;
    @FXML private TextField textSL_speedlimit;
    
    @FXML private TextField textSL_urbanareaname;
    
    @FXML private TextField textSL_zonename;
    @FXML private TextField textSL_regionname;
    @FXML private TextField textSL_groupname;
    @FXML private TextField textST;
    @FXML private ComboBox<PredominantSurfaceType> cbSurfaceType;
    @FXML private ComboBox<CameraFacingDirections.FacingDirection> cbSE_facing;
    @FXML private TextField textSN0;
    
    
    @FXML private CheckBox checkIncrement;
    /**
     * Optional callback that onClickedSave calls with the new header's S section. It runs only
     * after a create, never after an update.
     */
    public Consumer<RawTrafficDataStation> afterCreate;
    private PrimaryRegionHelper primaryRegionHelper;
    
    /**
     * Decides which lat/lng pair the next map click writes into. The focus listeners set in
     * initialize change it.
     */
    private WhichCoordinate whichCoordinateHasFocus = WhichCoordinate.station;
    public void setCoordinate(String lat, String lng){
        if(whichCoordinateHasFocus == WhichCoordinate.station){
            textLatStation.setText(lat);
            textLngStation.setText(lng);
        } else {
            textSG_devicelat.setText(lat);
            textSG_devicelng.setText(lng);      
        }
    }
    /**
     * Paints the active pair green and the other white, so the user can see which fields a map
     * click will fill.
     */
    private void setCoordinateFocus(WhichCoordinate newValue){
        this.whichCoordinateHasFocus = newValue;
        if(newValue == WhichCoordinate.station){
            textLatStation.setBackground(BackgroundHelper.getGreen());
            textLngStation.setBackground(BackgroundHelper.getGreen());
            textSG_devicelat.setBackground(BackgroundHelper.getWhite());
            textSG_devicelng.setBackground(BackgroundHelper.getWhite());            
        } else {
            textLatStation.setBackground(BackgroundHelper.getWhite());
            textLngStation.setBackground(BackgroundHelper.getWhite());
            textSG_devicelat.setBackground(BackgroundHelper.getGreen());
            textSG_devicelng.setBackground(BackgroundHelper.getGreen());    
        }
    }
    enum WhichCoordinate{
        station,counter        
    }
    
    /**
     * Clears the form for a new station and sets the title back to create mode. If checkIncrement
     * is ticked, the station ID field gets the sequence's next value from its current text, and a
     * null from the sequence clears it. Both combo boxes end up with no selection, unlike
     * initialize, which selects index 0.
     */
    public void resetInputs(){
        final String stationID = checkIncrement.isSelected()?stationIDSequence.apply(textStationID.getText()):null;
        if(stationID != null){
            textStationID.setText(stationID);
        } else {
            textStationID.clear();
        }

        textSL_pathid.clear();        
        textSL_pathname.clear();        
        textSL_N_pathname.clear();
        textSL_E_pathname.clear();
        textSL_S_pathname.clear();
        textSL_W_pathname.clear();
        textSL_description.clear();
        textSL_pathclass.clear();
        textSL_speedlimit.clear();
        textSL_urbanareaname.clear();
        textSL_zonename.clear();
        textSL_regionname.clear();
        textSL_groupname.clear();
        textST.clear();
        text_tsproc_surveysequenceid.clear();
        
        textLatStation.clear();
        textLngStation.clear();
        text_tsproc_stlayout.clear();
        text_tsproc_clientassetid.clear();
        text_tsproc_clientsurveyid.clear();
        
        textSG_devicelat.clear();
        textSG_devicelng.clear();
        cbSE_facing.getSelectionModel().clearSelection();        
        textSN0.clear();
        cbSurfaceType.getSelectionModel().clearSelection();
        primaryTitleController.setTitle("GCFileManagerProjectMap.createstation");
    }
    
    @FXML
    public void initialize(){
        // Collapses the drawer at start-up, which also stores the split pane's initial divider
        // position in dividerPosition.
        hideTools();
        

        cbSurfaceType.getItems().setAll(GCFileManagerAnnotateFileController.getSurfaceTypes());
        cbSurfaceType.getSelectionModel().select(0);
        // setFile reads facing directions through this instance, so calling setFile before
        // initialize throws a NullPointerException.
        cameraFacing = new CameraFacingDirections();
        this.cbSE_facing.getItems().setAll(cameraFacing.allDirections);
        this.cbSE_facing.getSelectionModel().select(0);
        // Limits the layout and speed limit fields to integer input.
        DialogInputHelper.setNumericInteger(text_tsproc_stlayout);
        DialogInputHelper.setNumericInteger(textSL_speedlimit);
        
        
        // The listener fires whenever focus changes, gained or lost, and always selects this
        // field's pair. The active pair is therefore the one the user last touched.
        this.textLatStation.focusedProperty().addListener((obs,oldVal,newVal)->setCoordinateFocus(WhichCoordinate.station));
        this.textLngStation.focusedProperty().addListener((obs,oldVal,newVal)->setCoordinateFocus(WhichCoordinate.station));        
        this.textSG_devicelat.focusedProperty().addListener((obs,oldVal,newVal)->setCoordinateFocus(WhichCoordinate.counter));
        this.textSG_devicelng.focusedProperty().addListener((obs,oldVal,newVal)->setCoordinateFocus(WhichCoordinate.counter));
        
        // The region field is read and written only through this helper, both in setFile and in
        // onClickedSave.
        this.primaryRegionHelper = new PrimaryRegionHelper(null,textSL_regionname);
        // Any failure to initialise the region helper is swallowed, so the form still opens.
        try{
            primaryRegionHelper.init(super.getEngine());    
        } catch(Exception ex){
            ;
        }
        this.setCoordinateFocus(WhichCoordinate.station);
    }
    
    public void setStation(FilesTableRowWrapper_Station station){
        this.setFile(station.getDefaultOrFirst());
    }
    /**
     * Copies one file's header into the form and switches the title to edit mode. The N/E/S/W road
     * names are formatted through FilesCol with the current messages.
     */
    public void setFile(FilesTableRowWrapper_File first){
        
        primaryTitleController.setTitle("GCFileManagerProjectMap.editstation");
        textStationID.setText(first.getStationIDUpperCase());
        textLatStation.setText(Double.toString(first.getLatitude()));
        textLngStation.setText(Double.toString(first.getLongitude()));
        textSL_pathid.setText(first.getRoute());
        textSL_pathname.setText(first.getRoad());        
        textSL_N_pathname.setText(FilesCol.road_n.getText(first.header(),super.getMessages()));
        textSL_E_pathname.setText(FilesCol.road_e.getText(first.header(),super.getMessages()));
        textSL_S_pathname.setText(FilesCol.road_s.getText(first.header(),super.getMessages()));
        textSL_W_pathname.setText(FilesCol.road_w.getText(first.header(),super.getMessages()));        
        textSL_pathclass.setText(first.getRFC());
        // A null speed calls setText(null). Any other speed is cut to its int value, so 50.7 shows
        // as 50.
        textSL_speedlimit.setText(first.getSpeed() != null?Integer.toString(first.getSpeed().intValue()):null);
        textSL_description.setText(first.getDescription());
        textSL_urbanareaname.setText(first.getCity());
        textSL_zonename.setText(first.getZone());
        this.primaryRegionHelper.setPrimaryRegion(first.getRegion());
        textSL_groupname.setText(first.getGroup());
        textST.setText(first.getST());
        text_tsproc_surveysequenceid.setText(first.getSurveySequenceID());
        // A count of zero or less leaves the field empty rather than showing 0.
        final int tsproc_stlayout = NumberOfCountersAtStation.get(first.header().S);
        if(tsproc_stlayout > 0){
            text_tsproc_stlayout.setText(Integer.toString(tsproc_stlayout));
        } else {
            text_tsproc_stlayout.clear();
        }
        text_tsproc_clientassetid.setText(first.getClientAssetID());
        text_tsproc_clientsurveyid.setText(first.getClientSurveyID());
        
        // Counter coordinates come from the S section. A null array clears both fields.
        final CounterCoordinates cc = new CounterCoordinates(first.header().S);
        final String[] latLng = cc.getLatLngAsString();
        if(latLng != null){
            textSG_devicelat.setText(latLng[0]);
            textSG_devicelng.setText(latLng[1]);
        } else {
            textSG_devicelat.clear();
            textSG_devicelng.clear();
        }
        final CameraFacingDirections.FacingDirection facing = cameraFacing.getDirection(first.header().S);
        cbSE_facing.setValue(facing);        
        textSN0.setText(first.getCameraID());
        // Selects the same file in the file tabs popout, but only while that window is showing.
        if(super.getGCFileManager().popupWindows.workbenchFileTabsPopout.isShowing()){
            super.getGCFileManager().selectFile(first.fileName);
        }
    }
    @FXML
    private HBox hboxFind;
    @FXML
    private TextField textFindText;
    
    @FXML
    private void onClickedFind(ActionEvent event) {
        try{
            
            // Turns the address search results into a JavaScript array literal for the page's
            // showSearchPoints. Two hits give [[lat1, lng1],[lat2, lng2]] and no hits give []. Any
            // failure is only passed to debug, with no dialog.
            List<NominatimResultItem> items = super.getCurrentProject().getNominatim().searchAddress(textFindText.getText(),false);
            StringBuilder latLngArray = new StringBuilder("[");
            for(int i=0;i<items.size();i++){
                if(i > 0){ latLngArray.append(',');}
                NominatimResultItem item = items.get(i);
                latLngArray.append('[');
                latLngArray.append(item.point.getLatitude());
                latLngArray.append(", ");
                latLngArray.append(item.point.getLongitude());
                latLngArray.append(']');
            }
            latLngArray.append(']');
            getWebviewEngine().executeScript("showSearchPoints("+latLngArray.toString()+")");
        } catch(Exception ex){
            super.debug(ex);
        }
    }
    protected WebEngine getWebviewEngine(){
        return this.browserView.getEngine();
    }
    
    @FXML
    void onClickedSave(ActionEvent event) {
        // A blank or unparsable station coordinate silently becomes 0, so an empty latitude saves
        // as 0.0.
        double latitude = 0d;
        double longitude = 0d;
        try{
            latitude = Double.parseDouble(textLatStation.getText().trim());
        } catch(Exception ex){;}
        try{
            longitude = Double.parseDouble(textLngStation.getText().trim());
        } catch(Exception ex){;}
        try{
            // The region value comes from primaryRegionHelper, not from the region text field.
            // setFromInputs also validates and upper-cases the station ID.
            RawTrafficDataHeader header = setFromInputs(
                textStationID.getText().trim(),
                latitude,
                longitude,
                Nullifier.nullify(textSL_pathid.getText()),//routeID,
                Nullifier.nullify(textSL_pathname.getText()),//roadName,
                Nullifier.nullify(textSL_N_pathname.getText()),//roadName_N,
                Nullifier.nullify(textSL_E_pathname.getText()),//roadName_E,
                Nullifier.nullify(textSL_S_pathname.getText()),//roadName_S,
                Nullifier.nullify(textSL_W_pathname.getText()),//roadName_W,
                Nullifier.nullify(textSL_description.getText()),//description,
                Nullifier.nullify(textSL_pathclass.getText()),//rfc,
                Nullifier.nullify(textSL_speedlimit.getText()),//speedLimit,
                Nullifier.nullify(textSL_urbanareaname.getText()),//urbanareaName,
                Nullifier.nullify(textSL_zonename.getText()),//zoneName,
                this.primaryRegionHelper.getPrimaryRegion(),//regionName,
                Nullifier.nullify(textSL_groupname.getText()),//groupName,
                Nullifier.nullify(textST.getText()),//ST,            
                cbSurfaceType.getValue(),//surfaceType,
                cbSE_facing.getValue(),//facingDirection,
                Nullifier.nullify(this.textSN0.getText()),//cameraID,
                Nullifier.nullify(this.text_tsproc_stlayout.getText()),//numberOfCountersAtStation,
                Nullifier.nullify(this.text_tsproc_clientassetid.getText()),//clientAssetID,
                Nullifier.nullify(this.text_tsproc_clientsurveyid.getText()),//clientSurveyID,
                Nullifier.nullify(this.text_tsproc_surveysequenceid.getText()),//surveySequenceID,
                Nullifier.nullify(this.textSG_devicelat.getText()),//latCounter,
                Nullifier.nullify(this.textSG_devicelng.getText()));//lngCounter
            
            // Looking up the normalised station ID decides between create and update.
            FilesTableRowWrapper_Station station = super.getGCFileManager().getUIState().getStation(header.S.SI.getValue());
            if(station == null){
                
                final long projectID = getGCFileManager().getUIState().getCurrentProjectID();
                // Create never overwrites an existing station.
                final boolean overwriteIfExists = false;
                
                // CREATE
                getEngine().importFile.importBlankStationToProject(projectID,header.S,overwriteIfExists);
                if(this.afterCreate != null){
                    this.afterCreate.accept(header.S);
                }                
            } else {
                // UPDATE
                getCurrentProject().getFileOperationsMan().setHeaderAnnotations_Mini(station.getFirst().fileName,header);
                // The files are reloaded so the UI state holds the updated header. The station is
                // then looked up again and the form refilled from its first file.
                getGCFileManager().reloadFiles(true,false);
                station = super.getGCFileManager().getUIState().getStation(header.S.SI.getValue());
                setFile(station.getFirst());             
                
            }       
            // Reloads the project map page and keeps the find bar's visibility. loadWebsite calls
            // resetInputs, so the form ends up cleared after every successful save, including
            // right after the refill above.
            loadWebsiteFromFile(getCurrentProject().getProjectMap(true),hboxFind.isVisible());
            
            
        }catch(SimpleAlphaNumericStationID.InvalidStationIDException e){
            // An invalid station ID gets its own error popup. Every other failure goes to the
            // manager's generic exception handler.
            getGCFileManager().popup.error(this,"Invalid Station ID", e);
        } catch(Exception e){
            getGCFileManager().handleException(e, this);
        }
    }
    /**
     * Created in initialize. setFile reads a header's facing direction through it.
     */
    private CameraFacingDirections cameraFacing;
    /**
     * Builds a fresh header whose S section carries every form value. It throws
     * InvalidStationIDException when the ID fails validation, before anything is written.
     */
    private RawTrafficDataHeader setFromInputs(
        String stationID,
        double latStation,
        double lngStation,
        
        
        String routeID,
        String roadName,
        String roadName_N,
        String roadName_E,
        String roadName_S,
        String roadName_W,
        String description,
        String rfc,
        String speedLimit,
        String urbanareaName, 
        String zoneName, 
        String regionName, 
        String groupName, 
        String ST, 
        PredominantSurfaceType surfaceType,
        CameraFacingDirections.FacingDirection facingDirection,
        String cameraID,
        String numerOfCounters,
        String clientassetid,
        String clientsurveyid,
        String surveySequenceID,
        
        String latCounter,
        String lngCounter) throws Exception{
        
        // Valid IDs are stored upper-cased, so "ab12" is stored as "AB12".
        stationID = SimpleAlphaNumericStationID.assertValidStationID(stationID).toUpperCase();
        
        final RawTrafficDataHeader header = new RawTrafficDataHeader();
        header.S.SI.set(stationID);
        // Station coordinates are always written, even the 0,0 produced by a failed parse.
        header.S.SG.setLatLng(new double[]{latStation,lngStation});
        
        GCFileManagerAnnotateFileController.setHeaderLabel(header.S.SL, StationLabelElementField.urbanareaname, urbanareaName);
        GCFileManagerAnnotateFileController.setHeaderLabel(header.S.SL, StationLabelElementField.zonename, zoneName);
        GCFileManagerAnnotateFileController.setHeaderLabel(header.S.SL, StationLabelElementField.regionname, regionName);
        GCFileManagerAnnotateFileController.setHeaderLabel(header.S.SL, StationLabelElementField.pathid, routeID);
        GCFileManagerAnnotateFileController.setHeaderLabel(header.S.SL, StationLabelElementField.pathname, roadName);
        GCFileManagerAnnotateFileController.setDirectionHeaderLabel(header.S.SL, ChannelDirEnum.n, StationLabelElementField.pathname, roadName_N);
        GCFileManagerAnnotateFileController.setDirectionHeaderLabel(header.S.SL, ChannelDirEnum.e, StationLabelElementField.pathname, roadName_E);
        GCFileManagerAnnotateFileController.setDirectionHeaderLabel(header.S.SL, ChannelDirEnum.s, StationLabelElementField.pathname, roadName_S);
        GCFileManagerAnnotateFileController.setDirectionHeaderLabel(header.S.SL, ChannelDirEnum.w, StationLabelElementField.pathname, roadName_W);
        GCFileManagerAnnotateFileController.setHeaderLabel(header.S.SL, StationLabelElementField.description, description);
        GCFileManagerAnnotateFileController.setHeaderLabel(header.S.SL, StationLabelElementField.pathclass, rfc);
        GCFileManagerAnnotateFileController.setHeaderLabel(header.S.SL, StationLabelElementField.speedlimit, speedLimit);
        GCFileManagerAnnotateFileController.setHeaderLabel(header.S.SL, StationLabelElementField.groupname, groupName);

        // A facing direction is written only when one is chosen and marked as set.
        if(facingDirection != null && facingDirection.isSet()){
            CameraFacingDirections.setDirection(facingDirection,header.S);
        }
        header.S.ST = ST;        
        
        final CounterIdentifiers counterIDs = new CounterIdentifiers(header.S);
        if(cameraID != null){
            counterIDs.setCameraID(cameraID);
        }
    
        final CounterCoordinates helper = new CounterCoordinates(header.S);
        try{
            // Any exception while writing the counter coordinates is swallowed. It also skips the
            // next step, where a chosen facing direction with no camera ID gives the counter a
            // default camera ID.
            helper.set(latCounter, lngCounter,null);
            if(facingDirection.isSet() && cameraID==null){
                counterIDs.setDefaultCameraID();
            }
        } catch(Exception e){;}
        
        // The counter count is written only when given.
        if(numerOfCounters != null){
            final NumberOfCountersAtStation n = new NumberOfCountersAtStation(header.S);
            n.set(numerOfCounters);
        }
        
        // Client asset, survey and sequence IDs are always passed to their setters, including null
        // values.
        final ClientIdentifiers ci = new ClientIdentifiers(header.S);
        ci.setAssetID(clientassetid);
        ci.setSurveyID(clientsurveyid);
        ci.setSurveySequenceID(surveySequenceID);
        
        // The surface type writes itself into the S section.
        if(surfaceType != null){
            surfaceType.accept(header.S);
        }
        return header;
    }
    
    /**
     * Called from the map page: it fills whichever coordinate pair has focus and opens the drawer.
     */
    public void handleMapClicked(String lat, String lng){
        this.setCoordinate(lat, lng);
        this.showTools();
    }
    /**
     * Parses the station ID out of the file name and passes it, in single quotes, to the page's
     * highlightStation function. A null name does nothing.
     */
    public void highlightFile(String fileName){
        if(fileName == null){ return; }
        RawTrafficDataFilename fn = new RawTrafficDataFilename(fileName);
        getWebviewEngine().executeScript("highlightStation('"+fn.getStationID()+"')");
    }
    /**
     * A station missing from the UI state, for example because it is filtered out, only logs an
     * info message, and the drawer stays as it is.
     */
    public void handleStationSelected(String stationID){
        FilesTableRowWrapper_Station stn = super.getGCFileManager().getUIState().getStation(stationID);
        if(stn == null){
            super.getGCFileManager().messageLog.info("Cannot find "+stationID+". Is it filtered out?");
            return;
        }
        setStation(stn);
        this.showTools();
    }   
    /**
     * The form is reset only when the station ID change actually went through.
     */
    public void handleChangeStationID(String filename){
        RawTrafficDataFilename rawFilename = new RawTrafficDataFilename(filename);
        boolean didChange = GCFileManagerAnnotateFileController.execChangeSI(rawFilename,super.getGCFileManager());
        if(didChange){
            this.resetInputs();
        }
    }
    public void handleChangeTag(String fileName){
        final boolean didChange = GCFileManagerAnnotateFileController.execChangeTag(fileName,super.getGCFileManager());
        if(didChange){
            this.resetInputs();
        }        
    }
    
    /**
     * The last URL passed to load.
     */
    private String currentUrl = null;
    /**
     * Clears the form and installs the alert handler before loading, so alert() messages from the
     * new page reach mapProtocol. A null URL does nothing.
     */
    private void loadWebsite(String url){
        if(url == null){ return; }
        this.resetInputs();
        getWebviewEngine().setOnAlert(new ShowWebviewAlert(this));
        getWebviewEngine().load(url);
        this.currentUrl = url;
    }
    /**
     * The find bar's visibility is set before the null check, so it changes even when no file is
     * given. A missing file shows an error message page instead of the map.
     */
    public void loadWebsiteFromFile(File f, boolean showAddressSearch){
        this.hboxFind.setVisible(showAddressSearch);
        if(f == null){ return;}
        if(!f.exists()){ 
            getWebviewEngine().loadContent(SimpleHTMLTagPrinter.toErrorMessage(f.getName()+" not found"));
            return; 
        }
        loadWebsite("file://"+f.toURI().getPath());
    }
    /**
     * Passes each alert() text from the map page, together with the WebView engine, to the
     * manager's mapProtocol. This is the page's way of calling back into the Java side.
     */
    static class ShowWebviewAlert implements EventHandler<WebEvent<String>>{
        final ProjectMapController parent;
        private ShowWebviewAlert(ProjectMapController parent){
            this.parent = parent;
        }
        @Override
        public void handle(WebEvent<String> event) {
            parent.getGCFileManager().mapProtocol.handle(event.getData(),parent.getWebviewEngine());
        }
    }
    
    
    @FXML
    void onToggleExpand(ActionEvent event) {
        ToggleButton button = (ToggleButton)event.getTarget();
        if(button.isSelected()){
            this.showTools();    
        } else {
            this.hideTools();
        }
    }
    
    private void showTools(){
        this.leftSideDrawer.setVisible(true);
        this.splitPane.setDividerPosition(0, this.dividerPosition);
    }
    /**
     * Saves the current divider position before setting it to 0, so showTools can reopen the
     * drawer at the same width.
     */
    private void hideTools(){
        this.leftSideDrawer.setVisible(false);
        this.dividerPosition = this.splitPane.getDividerPositions()[0];
        this.splitPane.setDividerPosition(0, 0d);
    }
    
}
