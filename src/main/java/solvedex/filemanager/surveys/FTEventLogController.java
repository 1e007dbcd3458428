/*
 * Drives the event-log table. setEvents and setSurveySequence store their lists, and refresh
 * rebuilds the rows from the stored field-team events, each wrapped as a LogEventWrapper and
 * sorted newest first. Files dragged onto the table are handed to the plugin's data store, but
 * only once the current location is arrived, and the survey manager is then refreshed.
 * Double-clicking a row whose item is a SurveySequenceWrapper opens its TMP through the plugin.
 */
package solvedex.filemanager.surveys;

import solvedex.fieldteam.surveys.EventFileCodec;
import solvedex.fieldteam.surveys.FieldTeamEvent;
import solvedex.fieldteam.surveys.SurveySequenceRec;
import solvedex.filemanager.MouseDoubleClickHandler;
import solvedex.gcfreader.extensions.wellalin.EstimatedADTAtStation;
import solvedex.gcfreader.extensions.wellalin.NumberOfCountersAtStation;
import solvedex.traffic.formats.CoordinateObject;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.StationLabelElementField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;

public class FTEventLogController extends FTController {
    @FXML
    private TableView<LogEventWrapper> tbEventLog;
    @FXML
    private TableColumn<LogEventWrapper, String> colEventDate;
    @FXML
    private TableColumn<LogEventWrapper, String> colEventTime;
    @FXML
    private TableColumn<LogEventWrapper, String> colActivityID;
    @FXML
    private TableColumn<LogEventWrapper, String> colEventTargetID;
    @FXML
    private TableColumn<LogEventWrapper, String> colEventLocation;
    @FXML
    private TableColumn<LogEventWrapper, String> colEventDetails;
    @FXML
    private TableColumn<LogEventWrapper, String> colFilename;
    @FXML
    private TableColumn<LogEventWrapper, Boolean> colEventTransmitted;

    /**
     * These hold the last lists given to setEvents and setSurveySequence, and refresh reads them
     * on every rebuild. A null list adds no rows.
     */
    private List<FieldTeamEvent> currentEvents;
    private List<SurveySequenceRec> currentSequence;

    @FXML
    public void initialize() {
        // Setup the cell value factories, just define the field
        // that matches the property name
        colEventDate.setCellValueFactory(new PropertyValueFactory<>("dateStr"));
        colEventTime.setCellValueFactory(new PropertyValueFactory<>("timeStr"));
        colActivityID.setCellValueFactory(new PropertyValueFactory<>("activityID"));
        colEventTargetID.setCellValueFactory(new PropertyValueFactory<>("targetID"));
        colEventLocation.setCellValueFactory(new PropertyValueFactory<>("location"));
        colEventDetails.setCellValueFactory(new PropertyValueFactory<>("details"));
        colFilename.setCellValueFactory(new PropertyValueFactory<>("filename"));
        // The "transmitted" value comes from getTransmitted, which returns a Boolean that may be
        // null.
        colEventTransmitted.setCellValueFactory(new PropertyValueFactory<>("transmitted"));

        // Only drags that carry files get any transfer mode, so no other drag can drop here. While
        // not arrived the drag is refused with NONE and a message is shown.
        // plugin.dataStore.currentLocation must be non-null, or this handler throws a
        // NullPointerException.
        tbEventLog.setOnDragOver(new EventHandler<>() {
            @Override
            public void handle(DragEvent evt) {
                if (evt.getDragboard().hasFiles()) {
                    if (!plugin.dataStore.currentLocation.isArrived()) {
                        evt.acceptTransferModes(TransferMode.NONE);
                        getGCFileManager().popup.instantMessage("You cannot add files until you have 'arrived'");
                    } else {
                        evt.acceptTransferModes(TransferMode.ANY);
                    }
                }
            }
        });

        tbEventLog.setOnDragDropped(new EventHandler<>() {
            @Override
            public void handle(DragEvent evt) {
                // Drops are only accepted once arrived (see the drag-over handler)
                plugin.dataStore.addFiles(evt.getDragboard().getFiles());
                // Once the files have been handed to the data store, the dragboard is cleared.
                evt.getDragboard().clear();
                // The survey manager is refreshed so the newly added files appear there.
                plugin.controllerSurveyManager.refresh();
            }
        });

        // Each row gets its own double-click handler bound to that row, so the handler can read
        // the item the row currently shows.
        tbEventLog.setRowFactory(tv -> {
            TableRow<LogEventWrapper> row = new TableRow<>();
            row.setOnMouseClicked(new DoubleClickedLogEventWrapper(this, row));
            return row ;
        });
    }

    /**
     * A new wrapper list is built on every call instead of updating rows in place, and setAll then
     * swaps the whole table content in one step.
     */
    private void refresh() {
        ArrayList<LogEventWrapper> events = new ArrayList<>();
        if (currentEvents!=null) {
            for (FieldTeamEvent e : currentEvents)
                events.add(new FieldTeamEventWrapper(e));
        }
        if (currentSequence!=null) {
        }
        // compareTo is reversed, so the list comes out in descending time order, latest event at
        // the top.
        Collections.sort(events);
        tbEventLog.getItems().setAll(events);
    }

    /**
     * The list itself is stored, not copied. Changes made to it later appear only after the next
     * refresh.
     */
    protected void setEvents( List<FieldTeamEvent> events ) {
        currentEvents = events;
        refresh();
    }

    protected void setSurveySequence( List<SurveySequenceRec> records ) {
        currentSequence = records;
        refresh();
    }

    /**
     * Only the table is emptied; currentEvents and currentSequence are kept, so the next setter
     * call shows the old content of the other list again.
     */
    protected void clear() {
        tbEventLog.getItems().clear();
    }

    /**
     * Common row type for the table. Subclasses supply the time and the text cells, while the date
     * and time strings and the sort order are derived here from getTime.
     */
    public static abstract class LogEventWrapper implements Comparable<LogEventWrapper> {
        public abstract long getTime();
        public final String getDateStr() {
            // A time of 0 is treated as unknown, so both the date and time cells show null instead
            // of a formatted value.
            if (getTime()==0)
                return null;
            return EventFileCodec.newSimpleDateFormat("yyyy-MM-dd").format(getTime());
        }
        public final String getTimeStr() {
            if (getTime()==0)
                return null;
            return EventFileCodec.newSimpleDateFormat("HH:mm:ss").format(getTime());
        }
        public abstract String getActivityID();
        public abstract String getTargetID();
        public abstract String getLocation();
        public abstract String getDetails();
        public abstract String getFilename();
        public abstract Boolean getTransmitted();
        @Override
        public final int compareTo(LogEventWrapper other) {
            // The arguments are swapped so larger times sort first: rows with times 200 and 100
            // sort as 200, then 100.
            return Long.compare(other.getTime(),getTime());  // reverse
        }
    }

    /**
     * Non-static with a private constructor, so only this controller creates these rows. Each
     * getter reads the wrapped FieldTeamEvent directly.
     */
    public class FieldTeamEventWrapper extends LogEventWrapper {
        private final FieldTeamEvent evt;
        private FieldTeamEventWrapper(FieldTeamEvent e) {
            evt = e;
        }
        public long getTime() { return evt.getTime(); }
        public String getActivityID() { return evt.getActivityID(); }
        public String getTargetID() { return evt.getTargetID(); }
        public String getLocation() { return evt.location; }
        public String getDetails() { return evt.details; }
        public String getFilename() { return evt.getFilename(); }
        public Boolean getTransmitted() { return evt.getTransmitted(); }
    }

    /**
     * Static row type for a survey-sequence record. As a CoordinateObject it can be passed to code
     * that takes coordinates, and toStation turns it into a station.
     */
    public static class SurveySequenceWrapper extends LogEventWrapper implements CoordinateObject {
        private final SurveySequenceRec evt;
        private final boolean metric;
        protected SurveySequenceWrapper(SurveySequenceRec e, boolean metric) {
            evt = e;
            this.metric = metric;
        }
        /**
         * The sequence ID is added to the record time so records with equal times still sort
         * apart. With time T and seqIDs 3 and 4, the values are T+3 and T+4, and the reversed
         * compare puts seqID 4 first.
         */
        public long getTime() { return evt.getTime() + evt.getSeqID(); }
        public String getActivityID() { return evt.getStatusStr(); }
        /**
         * The target cell shows the coordinate as "latitude, longitude".
         */
        public String getTargetID() {
            return evt.getCoordinate().getLatitude()+", "+evt.getCoordinate().getLongitude();
        }
        public String getLocation() { return evt.getStationID(); }
        /**
         * Non-metric speed divides kph by 1.60934, and the int cast truncates: 100 kph gives
         * 62.137 and shows as 62 mph.
         */
        public int getSpeedInUnits() { return (int) (metric ? evt.getSpeedKph() : evt.getSpeedKph()/1.60934); }
        public String getSpeedUnits() {
            return metric ? "kph" : "mph";
        }
        /**
         * Builds "[surveyID] speed units, N counters", then appends TMP, distance and texture only
         * when they are set. Survey 7 at 80 kph with 2 counters, no TMP, no distance and a null
         * texture gives "[7] 80 kph, 2 counters".
         */
        public String getDetails() {
            StringBuilder result = new StringBuilder("[");
            result.append(evt.getSurveyID());
            result.append("] ");
            result.append(getSpeedInUnits());
            result.append(" ");
            result.append(getSpeedUnits());
            result.append(", ");
            result.append(evt.getCounters());
            result.append(" counters");
            if (evt.getTMPID()>0) {
                result.append(", TMP ");
                result.append(evt.getTMPID());
            }
            if (evt.DISTANCEM>0) {
                result.append(", ");
                result.append(evt.getDistanceKMStr()+" km");
            }
            if (evt.getTEXTURE()!=null) {
                result.append(", ");
                result.append(evt.getTEXTURE());
            }
            return result.toString();
        }
        /**
         * Sequence rows have no file or transmission state, so these cells are null.
         */
        public String getFilename() { return null; }
        public Boolean getTransmitted() { return null; }

        /**
         * The station takes the record's station ID and coordinate. Its speed-limit label is in
         * this wrapper's units, not always kph, and its description is the same text as
         * getDetails.
         */
        public RawTrafficDataStation toStation() {
            RawTrafficDataStation stn = new RawTrafficDataStation();

            stn.SI.set(evt.getStationID());
            stn.SG.point.setFrom(getCoordinate());

            stn.SL.addStationLabel(StationLabelElementField.speedlimit, getSpeedInUnits());
            stn.SL.addStationLabel(StationLabelElementField.description, getDetails());
            stn.SL.addOtherSystemStationLabel("SURVEY_STATUS", evt.getStatusStr());
            stn.SL.addOtherSystemStationLabel("SURVEY_NOTE", evt.getNOTE());
            // The counter count and ADT are stored through extension objects constructed on the
            // new station.
            NumberOfCountersAtStation ns = new NumberOfCountersAtStation(stn);
            ns.set(evt.getCounters());
            EstimatedADTAtStation adt = new EstimatedADTAtStation(stn);
            adt.set(evt.getADT());

            return stn;
        }

        @Override
        public LatLongCoordinate getCoordinate() {
            return evt.getCoordinate();
        }
    }

    /**
     * Double-click handler for one table row; the controller is kept to reach its plugin.
     */
    static class DoubleClickedLogEventWrapper extends MouseDoubleClickHandler<LogEventWrapper> {
        private final FTEventLogController parent;
        private DoubleClickedLogEventWrapper( FTEventLogController controller, TableRow<LogEventWrapper> row ) {
            super(row);
            parent = controller;
        }

        @Override
        public void handleDoubleClick( MouseEvent event ) {
            // instanceof is false for a null item or a FieldTeamEventWrapper, so those
            // double-clicks do nothing.
            if (getItem() instanceof SurveySequenceWrapper) {
                SurveySequenceWrapper ssw = (SurveySequenceWrapper) getItem();
                // The nested class can read the private evt field directly to get the TMP ID; the
                // coordinate comes from the wrapper.
                parent.plugin.openTMP(ssw.evt.getTMPID(), ssw.getCoordinate().getLatitude(), ssw.getCoordinate().getLongitude());
            }
        }
    }
}
