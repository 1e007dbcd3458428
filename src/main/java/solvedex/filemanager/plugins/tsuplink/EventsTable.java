/*
 * JavaFX controller for a table of special-event records. FXML injects the table and columns;
 * initialize then binds the table to the events list and maps each column to a record property by
 * name, so those names must match the record's accessors. Callers replace rows with setItems and
 * observe the selection through selectedItemProperty.
 */
package solvedex.filemanager.plugins.tsuplink;

import solvedex.filemanager.GCFileManagerPluginController;

import java.util.Date;
import java.util.List;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

/**
 *
 * Presents a table of events
 */
public class EventsTable extends GCFileManagerPluginController {
    protected TrafficServerUplinkController parent;
    
    @FXML private TableView<TrafficServerSpecialEventRecord> tableEvents;
    @FXML private TableColumn<TrafficServerSpecialEventRecord, Long> colEventID;
    @FXML private TableColumn<TrafficServerSpecialEventRecord, Date> colDate;
    @FXML private TableColumn<TrafficServerSpecialEventRecord, String> colDescription;

    /**
     * Backing list owned by this controller; the table observes it, so any change here refreshes
     * the view.
     */
    private ObservableList<TrafficServerSpecialEventRecord> events = FXCollections.observableArrayList();

    @FXML
    public void initialize() {
        //setup table
        tableEvents.setItems(this.events);
        // PropertyValueFactory finds an eventIDProperty() or getEventID() method by reflection; if
        // a name matches neither, that column shows blank cells rather than failing.
        colEventID.setCellValueFactory(new PropertyValueFactory<TrafficServerSpecialEventRecord, Long>("eventID"));
        colDate.setCellValueFactory(new PropertyValueFactory<TrafficServerSpecialEventRecord, Date>("date"));
        colDescription.setCellValueFactory(new PropertyValueFactory<TrafficServerSpecialEventRecord, String>("description"));
    }

    public ReadOnlyObjectProperty<TrafficServerSpecialEventRecord> selectedItemProperty() {
        return tableEvents.getSelectionModel().selectedItemProperty();
    }


    public void setItems(List<TrafficServerSpecialEventRecord> records) {
        // setAll replaces every row in one change rather than appending, and an empty list clears
        // the table.
        events.setAll(records);
    }
}
