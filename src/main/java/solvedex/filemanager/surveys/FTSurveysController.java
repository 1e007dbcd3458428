/*
 * Controls survey data entry. An arrive or depart choice is applied to the data store's current
 * location, and labels show the speed, counters, surface and failure type of the current location.
 * A table lists survey-sequence records built from a StationSurveySequence. Each edit button runs
 * one plugin action and then calls refresh, so the labels always show the data store's state after
 * the action.
 */
package solvedex.filemanager.surveys;

import solvedex.domod.StationSurveySequence;
import solvedex.fieldteam.surveys.FieldTeamEvent;
import solvedex.fieldteam.surveys.FieldTeamEventActivityEnum;
import solvedex.fieldteam.surveys.FieldTeamJourney;
import solvedex.fieldteam.surveys.FieldTeamLocation;
import solvedex.fieldteam.surveys.SurveySequenceRec;

import java.util.ArrayList;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TreeItem;
import javafx.scene.control.cell.PropertyValueFactory;

public class FTSurveysController extends FTController {

    //--- Controls used during Survey Data entry or playback
    @FXML
    private ComboBox<FieldTeamEventActivityEnum> cbLocationVerb;
    @FXML
    protected Button btnSetLocation;
    @FXML
    protected Button btnTMP;
    @FXML
    protected Button btnAssignToCounter;
    @FXML
    private Label lbSpeed;
    @FXML
    private Label lbNumberOfCounters;
    @FXML
    private Label lbSurfaceType;
    @FXML
    private Label lbFailureType;

    // Survey Sequence list of current stations
    @FXML
    protected TableView<SurveySequenceRec> tbSurveySequence;
    @FXML
    private TableColumn<SurveySequenceRec, Integer> colSurveySequenceID;
    @FXML
    private TableColumn<SurveySequenceRec, String> colSurveySequenceDate;
    @FXML
    private TableColumn<SurveySequenceRec, String> colSurveySequenceStationID;
    @FXML
    private TableColumn<SurveySequenceRec, Long> colSurveySequenceSurveyID;
    @FXML
    private TableColumn<SurveySequenceRec, String> colSurveySequenceStatus;
    @FXML
    private TableColumn<SurveySequenceRec, Integer> colSurveySequenceCounters;
    @FXML
    private TableColumn<SurveySequenceRec, Integer> colSurveySequenceSpeed;
    @FXML
    private TableColumn<SurveySequenceRec, String> colSurveySequenceDuration;
    @FXML
    private TableColumn<SurveySequenceRec, Integer> colSurveySequenceTMP;
    @FXML
    private TableColumn<SurveySequenceRec, String> colSurveySequenceNote;
    @FXML
    private TableColumn<SurveySequenceRec, String> colSurveySequenceDist;

    private final ObjectProperty<TreeItem<FieldTeamEvent>> events = new SimpleObjectProperty<>();

    @FXML
    private void initialize() throws Exception {
        // Setup the cell value factories, just define the field
        // that matches the property name
        colSurveySequenceID.setCellValueFactory(new PropertyValueFactory<>("seqID"));
        colSurveySequenceDate.setCellValueFactory(new PropertyValueFactory<>("dateStr"));
        colSurveySequenceStationID.setCellValueFactory(new PropertyValueFactory<>("stationID"));
        colSurveySequenceSurveyID.setCellValueFactory(new PropertyValueFactory<>("surveyID"));
        colSurveySequenceStatus.setCellValueFactory(new PropertyValueFactory<>("statusStr"));
        colSurveySequenceSpeed.setCellValueFactory(new PropertyValueFactory<>("speed"));
        colSurveySequenceCounters.setCellValueFactory(new PropertyValueFactory<>("counters"));
        colSurveySequenceDuration.setCellValueFactory(new PropertyValueFactory<>("durationStr"));
        // PropertyValueFactory upper-cases only the first letter when it looks for the getter, so
        // "tMPID" resolves to getTMPID and "nOTE" to getNOTE.
        colSurveySequenceTMP.setCellValueFactory(new PropertyValueFactory<>("tMPID"));
        colSurveySequenceNote.setCellValueFactory(new PropertyValueFactory<>("nOTE"));
        colSurveySequenceDist.setCellValueFactory(new PropertyValueFactory<>("distanceKMStr"));


        // Only arrive and depart are offered, and these are the only two values clickedSetLocation
        // acts on.
        cbLocationVerb.getItems().setAll(
                FieldTeamEventActivityEnum.track_arrive,
                FieldTeamEventActivityEnum.track_depart);
    }

    /**
     * Every field is blanked first, so a value that cannot be read leaves an empty control instead
     * of a stale one.
     */
    protected void refresh() {

        cbLocationVerb.setValue(null);
        // A direction is shown only when a vehicle is set and a current location exists.
        if (plugin.dataStore.hasCurrentVehicle() && plugin.dataStore.currentLocation!=null)
            cbLocationVerb.setValue(plugin.dataStore.currentLocation.direction);

        lbSpeed.setText(null);
        lbNumberOfCounters.setText(null);
        lbSurfaceType.setText(null);
        lbFailureType.setText(null);
        // Each label is filled in its own try block. A null attributes object, or a null enum
        // before name(), blanks just that label while the others still fill.
        FieldTeamJourney.FTJourneyLocation o = plugin.dataStore.getCurrentLocationAttributes();
        try {
            lbSpeed.setText(Integer.toString(o.getSpeedKph()));
        } catch (Exception ex){}
        try {
            lbNumberOfCounters.setText(Integer.toString(o.getCounters()));
        } catch (Exception ex){}
        try {
            lbSurfaceType.setText(o.getRoadTextureType().name());
        } catch (Exception ex){}
        try {
            lbFailureType.setText(o.getFailureType().name());
        } catch (Exception ex){}

        boolean vehicleIsSet = false;
        plugin.dataStore.currentLocation.isArrived();
        cbLocationVerb.setDisable(!vehicleIsSet);
        btnSetLocation.setDisable(!vehicleIsSet);
    }


    /**
     * A null sequence leaves the table unchanged. Otherwise one record is made per ID in getIDs
     * order, and setAll replaces the whole table content.
     */
    public void setSurveySequence(StationSurveySequence sequence) {
        if (sequence == null)
            return;
        ArrayList<SurveySequenceRec> list = new ArrayList<>();
        for (StationSurveySequence.StationSurveySequenceID sID : sequence.getIDs()) {
            SurveySequenceRec r = new SurveySequenceRec();
            r.set(sID.sequenceID);
            r.setStationID(sID.getStationID());
            // Latitude and longitude come from the station's point, so the record's coordinate
            // matches where the station sits.
            r.setLatitude(sID.station.SG.point.getLatitude());
            r.setLongitude(sID.station.SG.point.getLongitude());
            r.setSurveyID(sID.getSurveyID());
            r.setCOUNTERS(sID.getNumberOfCounters());
            r.setTMPID(sID.getTMPID());
            r.setSPEEDKPH(sID.getSpeedLimitKph());
            list.add(r);
        }
        tbSurveySequence.getItems().setAll(list);
    }


    //---- Handlers

    @FXML
    private void clickedSetLocation(ActionEvent evt) {
        // With no verb chosen, nothing is called. Any failure, including a null current location,
        // goes to handleError instead of escaping the handler.
        try {
            FieldTeamLocation selectedLocation = plugin.dataStore.currentLocation;
            if (cbLocationVerb.getValue() == FieldTeamEventActivityEnum.track_arrive) {
                plugin.dataStore.visitStation(true, selectedLocation.ID);
            } else if (cbLocationVerb.getValue() == FieldTeamEventActivityEnum.track_depart) {
                plugin.dataStore.visitStation(false, selectedLocation.ID);
            }
        } catch (Exception ex) {
            handleError(ex);
        }
        // refresh runs whether or not the visit succeeded, so the controls show the data store's
        // actual state.
        refresh();
    }

    /**
     * Each edit handler runs one plugin change, reports a failure in the popup, and then refreshes
     * the labels, whether or not the change succeeded.
     */
    @FXML
    private void clickedEditSpeed(ActionEvent evt) {
        try {
            plugin.changeSpeed();
        } catch (Exception ex) {
            getPopup().error(null, ex);
        }
        refresh();
    }

    @FXML
    private void clickedEditSurfaceType(ActionEvent evt) {
        try {
            plugin.changeRoadSurfaceType();
        } catch (Exception ex) {
            getPopup().error(null, ex);
        }
        refresh();
    }

    @FXML
    private void clickedEditNumCounters(ActionEvent evt) {
        try {
            plugin.changeNumberOfCounters();
        } catch (Exception ex) {
            getPopup().error(null, ex);
        }
        refresh();
    }

    @FXML
    private void clickedEditFailureType(ActionEvent evt) {
        try {
            plugin.setCountFailed();
        } catch (Exception ex) {
            getPopup().error(null, ex);
        }
        refresh();
    }

    @FXML
    private void clickedOpenTMP(ActionEvent evt) {
        SurveySequenceRec ssw = tbSurveySequence.getSelectionModel().getSelectedItem();
        // With no row selected the click does nothing.
        if (ssw == null)
            return;
        // This makes the same plugin call as a double-click on a sequence row in the event log:
        // the record's TMP ID and coordinate.
        plugin.openTMP(ssw.getTMPID(), ssw.getCoordinate().getLatitude(), ssw.getCoordinate().getLongitude());
    }

    @FXML
    private void clickedAssignToCounter(ActionEvent evt) {
        SurveySequenceRec ssw = tbSurveySequence.getSelectionModel().getSelectedItem();
        if (ssw == null)
            return;
        // The selected record is handed to the survey manager's counter setup.
        plugin.controllerSurveyManager.showSetupCounter(ssw);
    }


}
