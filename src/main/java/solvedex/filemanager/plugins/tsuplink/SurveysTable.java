/*
 * JavaFX controller for a table of TrafficServerSurveyRecord rows, with the table and its columns
 * injected from FXML. The table's items are bound to one observable list held here. Because of
 * that, setItems and clearItems change the shown rows without touching the TableView. Each column
 * reads its value through PropertyValueFactory, which finds a getter on the record from the
 * property name it is given. Other code follows the user's row choice through
 * selectedItemProperty.
 */
package solvedex.filemanager.plugins.tsuplink;

import solvedex.filemanager.GCFileManagerPluginController;

import java.util.List;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

public class SurveysTable extends GCFileManagerPluginController {

	protected TrafficServerUplinkController parent;

	@FXML
	private TableView<TrafficServerSurveyRecord> tableSurveys;
	@FXML
	private TableColumn<TrafficServerSurveyRecord,Long> colSurveyID;
	@FXML
	private TableColumn<TrafficServerSurveyRecord,String> colStationID;
	@FXML
	private TableColumn<TrafficServerSurveyRecord,String> colRegion;
	@FXML
	private TableColumn<TrafficServerSurveyRecord,String> colRoad;
	@FXML
	private TableColumn<TrafficServerSurveyRecord,String> colRoute;
	@FXML
	private TableColumn<TrafficServerSurveyRecord,String> colExitNo;
	@FXML
	private TableColumn<TrafficServerSurveyRecord,String> colCity;
	@FXML
	private TableColumn<TrafficServerSurveyRecord,String> colDirectionality;
	@FXML
	private TableColumn<TrafficServerSurveyRecord,String> colDescription;
	@FXML
	private TableColumn<TrafficServerSurveyRecord,String> colLRSID;
	@FXML
	private TableColumn<TrafficServerSurveyRecord,String> colScheduleDate;
	@FXML
	private TableColumn<TrafficServerSurveyRecord,String> colInvoiceID;

	private ObservableList<TrafficServerSurveyRecord> surveys = FXCollections.observableArrayList();

	@FXML
	public void initialize()
	{
		// The binding wraps the surveys list object itself, and that list is only changed in
		// place. The table therefore keeps showing its current content. The FXML loader must have
		// injected the fields before this runs.
		tableSurveys.itemsProperty().bind(new SimpleObjectProperty<ObservableList<TrafficServerSurveyRecord>>(surveys));

		colSurveyID.setCellValueFactory(new PropertyValueFactory<TrafficServerSurveyRecord,Long>("surveyID"));
		colStationID.setCellValueFactory(new PropertyValueFactory<TrafficServerSurveyRecord,String>("stationID"));
		colRegion.setCellValueFactory(new PropertyValueFactory<TrafficServerSurveyRecord,String>("region"));
		colRoad.setCellValueFactory(new PropertyValueFactory<TrafficServerSurveyRecord,String>("road"));
		colRoute.setCellValueFactory(new PropertyValueFactory<TrafficServerSurveyRecord,String>("route"));
		colCity.setCellValueFactory(new PropertyValueFactory<TrafficServerSurveyRecord,String>("city"));
		colExitNo.setCellValueFactory(new PropertyValueFactory<TrafficServerSurveyRecord,String>("exitNo"));
		colDescription.setCellValueFactory(new PropertyValueFactory<TrafficServerSurveyRecord,String>("description"));
		// PropertyValueFactory upper-cases the first letter and prefixes "get", so "lRSID"
		// resolves to getLRSID on the record.
		colLRSID.setCellValueFactory(new PropertyValueFactory<TrafficServerSurveyRecord,String>("lRSID"));
		colDirectionality.setCellValueFactory(new PropertyValueFactory<TrafficServerSurveyRecord,String>("directionality"));
		// The record's getScheduleDate returns null, so this column's cells stay empty.
		colScheduleDate.setCellValueFactory(new PropertyValueFactory<TrafficServerSurveyRecord,String>("scheduleDate"));
		colInvoiceID.setCellValueFactory(new PropertyValueFactory<TrafficServerSurveyRecord,String>("invoiceID"));
	}

	public ReadOnlyObjectProperty<TrafficServerSurveyRecord> selectedItemProperty() {
		return tableSurveys.getSelectionModel().selectedItemProperty();
	}

	public void clearItems(){
		debug("Clear Survey table.");
		surveys.clear();
	}

	public void setItems(List<TrafficServerSurveyRecord> records) {
		// setAll swaps the whole content as one change, so list listeners fire once and not once
		// per row.
		surveys.setAll(records);
	}

	/**
	 * Returns the live backing list, not a copy, so changes made through it show in the table.
	 */
	public Iterable<TrafficServerSurveyRecord> getItems() {
		return surveys;
	}
}
