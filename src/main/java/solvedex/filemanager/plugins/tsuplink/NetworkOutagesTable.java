/*
 * JavaFX controller for a table of network outage records. It works like the events table but adds
 * region and route columns. After FXML injection, initialize binds the table to the outages list
 * and maps each of the five columns to a record property by name. setItems replaces all rows, and
 * selectedItemProperty exposes the current selection for callers to observe.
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
 * Presents a table of network outages
 */
public class NetworkOutagesTable extends GCFileManagerPluginController {
	protected TrafficServerUplinkController parent;

	@FXML private TableView<TrafficServerNetworkOutageRecord> tableNetworkOutages;
	@FXML private TableColumn<TrafficServerNetworkOutageRecord, Long> colOutageID;
	@FXML private TableColumn<TrafficServerNetworkOutageRecord, Date> colDate;
	@FXML private TableColumn<TrafficServerNetworkOutageRecord, String> colRegion;
	@FXML private TableColumn<TrafficServerNetworkOutageRecord, String> colRoute;
	@FXML private TableColumn<TrafficServerNetworkOutageRecord, String> colDescription;

	/**
	 * The table observes this list directly, so setItems needs no explicit refresh of the view.
	 */
	private ObservableList<TrafficServerNetworkOutageRecord> outages = FXCollections.observableArrayList();

	@FXML
	public void initialize() {
		//setup table
		tableNetworkOutages.setItems(this.outages);
		// Each name is resolved by reflection to a property or getter method; for example,
		// "outageID" maps to outageIDProperty() or getOutageID(). If a name matches neither, that
		// column shows blank cells.
		colOutageID.setCellValueFactory(new PropertyValueFactory<TrafficServerNetworkOutageRecord, Long>("outageID"));
		colDate.setCellValueFactory(new PropertyValueFactory<TrafficServerNetworkOutageRecord, Date>("date"));
		colRegion.setCellValueFactory(new PropertyValueFactory<TrafficServerNetworkOutageRecord, String>("region"));
		colRoute.setCellValueFactory(new PropertyValueFactory<TrafficServerNetworkOutageRecord, String>("route"));
		colDescription.setCellValueFactory(new PropertyValueFactory<TrafficServerNetworkOutageRecord, String>("description"));
	}

	public ReadOnlyObjectProperty<TrafficServerNetworkOutageRecord> selectedItemProperty() {
		// The returned property follows the selection model: it changes as the user selects rows
		// and holds null when nothing is selected.
		return tableNetworkOutages.getSelectionModel().selectedItemProperty();
	}

	public void setItems(List<TrafficServerNetworkOutageRecord> records) {
		// setAll replaces the rows in one change, and an empty list clears the table.
		outages.setAll(records);
	}
}
