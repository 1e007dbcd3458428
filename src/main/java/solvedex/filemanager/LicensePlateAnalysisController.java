/*
 * Browses license-plate events held in the file manager's OD database. `init` fills the per-region
 * plate counts and the region list. A search fills `tbHomographs` with one row per region and
 * plate pair. Clicking a row loads that plate's events, sorted by time, into `tbVehicleEvents` and
 * runs `LicensePlateAccuracyComputer` on them to fill `tbVehicleConfigurations`. The nested
 * classes are read-only row wrappers whose getter names must match the property strings given in
 * `initialize`, or the column stays empty. The import button streams the current project's raw
 * count metadata into a receiver created by the database.
 */
package solvedex.filemanager;

import com.vaultagemedia.apputils.Nullifier;

import solvedex.filemanager.odb.LPSearchTypeEnum;
import solvedex.gcod.LicensePlateAccuracyComputer;
import solvedex.gcod.LicensePlateEvent;
import solvedex.project.RawTrafficDataHeaderReceiver;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.TimedObjectComparator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;

public class LicensePlateAnalysisController extends GCFileManagerAbstractController{
	@FXML TextField txtSearchPlate;
	@FXML TextArea txtCountPlates;
	@FXML TextField txtSelectedPlate;
	@FXML Label lblSelectedPlateCount;
	
	@FXML TableView<VehicleEventCount> tbHomographs;
	@FXML TableColumn<VehicleEventCount, String> tbHomographRegion;
	@FXML TableColumn<VehicleEventCount, String> tbHomographId;
	@FXML TableColumn<VehicleEventCount, Integer> tbHomographCount;
	
	@FXML TableView<LicensePlateEventStr> tbVehicleEvents;
	@FXML TableColumn<LicensePlateEventStr, String> tbVehicleEventsDate;
	@FXML TableColumn<LicensePlateEventStr, String> tbVehicleEventsTime;
	@FXML TableColumn<LicensePlateEventStr, Integer> tbVehicleEventsNaxles;
	@FXML TableColumn<LicensePlateEventStr, String> tbVehicleEventsWbase;
	@FXML TableColumn<LicensePlateEventStr, String> tbVehicleEventsStationid;
	
	@FXML TableView<VehicleLicensePlateResultStr> tbVehicleConfigurations;
	@FXML TableColumn<VehicleLicensePlateResultStr, Integer> tbVehicleConfigurationAxles;
	@FXML TableColumn<VehicleLicensePlateResultStr, Integer> tbVehicleConfigurationCount;
	@FXML TableColumn<VehicleLicensePlateResultStr, String> tbVehicleConfigurationWBaseAvg;
	@FXML TableColumn<VehicleLicensePlateResultStr, String> tbVehicleConfigurationWBaseStdDev;
	@FXML TableColumn<VehicleLicensePlateResultStr, String> tbVehicleConfigurationAccuracy;
	
	@FXML ComboBox<LPSearchTypeEnum> cbPlateSearchType;
	@FXML ComboBox<String> cbRegionIDs;
	@FXML TextField txtImportStationID;
	
	@FXML
	private void initialize() {
		setNodeForAdjustingPopup(txtSearchPlate);
		
		tbHomographRegion.setCellValueFactory(new PropertyValueFactory<>("region"));
		tbHomographId.setCellValueFactory(new PropertyValueFactory<>("id"));
		tbHomographCount.setCellValueFactory(new PropertyValueFactory<>("count"));
		// Each row gets its own click handler, bound to that row, so that clicking a result row
		// loads the plate shown in it.
		tbHomographs.setRowFactory(tv->{
			final TableRow<VehicleEventCount> row = new TableRow<>();
			row.setOnMouseClicked(new HandleClickedHomographs(this, row));
			return row;
		});
		
		tbVehicleEventsDate.setCellValueFactory(new PropertyValueFactory<>("dateStr"));
		tbVehicleEventsTime.setCellValueFactory(new PropertyValueFactory<>("timeStr"));
		tbVehicleEventsNaxles.setCellValueFactory(new PropertyValueFactory<>("naxles"));
		tbVehicleEventsWbase.setCellValueFactory(new PropertyValueFactory<>("wbaseStr"));
		tbVehicleEventsStationid.setCellValueFactory(new PropertyValueFactory<>("stationid"));
		
		tbVehicleConfigurationAxles.setCellValueFactory(new PropertyValueFactory<>("naxles"));
		tbVehicleConfigurationCount.setCellValueFactory(new PropertyValueFactory<>("count"));
		// `PropertyValueFactory` resolves `"WBaseAvg"` to the getter `getWBaseAvg`, so the capital
		// W must stay in step with the getter name.
		tbVehicleConfigurationWBaseAvg.setCellValueFactory(new PropertyValueFactory<>("WBaseAvg"));
		tbVehicleConfigurationWBaseStdDev.setCellValueFactory(new PropertyValueFactory<>("WBaseStdDev"));
		tbVehicleConfigurationAccuracy.setCellValueFactory(new PropertyValueFactory<>("accuracy"));
		
		// Only the choices are set here; the default selection is made in `init`, after the
		// database is reachable.
		cbPlateSearchType.getItems().setAll(LPSearchTypeEnum.values());
	}

	/**
	 * Must run after FXML injection, because it writes to injected controls. The region list is
	 * sorted in place. The text area gets one line per region, for example regions [B, A] with 3
	 * and 5 plates give "A 5\nB 3". If any count fails, the whole area shows the exception message
	 * instead, but the region combo is still filled.
	 */
	public void init() {
		List<String> regions = this.getGCFileManager().odDatabase.getRegionIDs();
		Collections.sort(regions);
		try {
			StringBuilder sb = new StringBuilder();
			for(String regionID: regions) {
				int count = getGCFileManager().odDatabase.countPlates(regionID);
				// The separator goes in only before the second and later entries, so there is no
				// trailing newline.
				if(sb.length()>0) sb.append('\n');
				sb.append(regionID+" "+count);
			}
			txtCountPlates.setText(sb.toString());
		}catch(Exception ee) {
			txtCountPlates.setText(ee.getMessage());
		}
		
		cbRegionIDs.getItems().setAll(regions);
		
		// Index 0 is the first `LPSearchTypeEnum` constant, which becomes the default search type.
		cbPlateSearchType.getSelectionModel().select(0);
	}

	/**
	 * Fills the detail panes for one plate. Events are sorted with `TimedObjectComparator` before
	 * display, and the count label shows how many were found. The same event list is passed to the
	 * accuracy computer, whose result items become the configuration rows. Failures go to
	 * `handleError`.
	 */
	private void loadEventsToTable(String regionID, String plateNumber) {

		txtSelectedPlate.setText(plateNumber);
		tbVehicleEvents.getItems().clear();
		try {
			List<LicensePlateEvent> events = getGCFileManager().odDatabase.findPlateEvents(regionID,plateNumber);
			TimedObjectComparator.sort(events, false);
			tbVehicleEvents.getItems().setAll(LicensePlateEventStr.convert(events));
			lblSelectedPlateCount .setText(Integer.toString(events.size()));
			
			LicensePlateAccuracyComputer computer = new LicensePlateAccuracyComputer();
			LicensePlateAccuracyComputer.LicensePlateAccuracyComputerResult accuracyResult = computer.apply(events);
			
			tbVehicleConfigurations.getItems().setAll(VehicleLicensePlateResultStr.convert(accuracyResult.items));
		} catch (Exception ex) {
			super.handleError(ex);
		}
	}
	
	@FXML
	public void btn_LoadPlatesToODDatabaseOnClick(ActionEvent evt) {
		// Declining the confirmation leaves the database untouched.
		if(!getGCFileManager().popup.confirm("License Plate Analysis","This will load data and may take a long time","Continue?")) {
			return; 
		}
		
		try {
			RawTrafficDataHeaderReceiver receiver;
			// The station ID is taken from the text field as typed, and the controller itself is
			// passed to the receiver.
			receiver = getGCFileManager().odDatabase.newFileReceiver(txtImportStationID.getText(),this);
			super.getCurrentProject().counts().iterateRawCountMetaData(receiver);
			// Progress is reset only after the iteration returns normally; on an exception the
			// error handler runs instead.
			getGCFileManager().setProgress(0);
		
		} catch (Exception ex) {
			super.handleError(ex);
		}
	}
	
	/**
	 * Gives up without a message when the search type is missing, when the plate is blank and the
	 * type is not `all`, or when no region is chosen. The plate is upper-cased before querying.
	 */
	@FXML
	public void btn_FindPlateOnClick(ActionEvent evt) {
		LPSearchTypeEnum searchType = cbPlateSearchType.getSelectionModel().getSelectedItem();
		if(searchType==null) return;
		
		String plateNumber = Nullifier.nullify(txtSearchPlate.getText());
		if(plateNumber == null && searchType!=LPSearchTypeEnum.all) return; 
		if(plateNumber!=null) plateNumber = plateNumber.toUpperCase();

		String selectedRegionID = cbRegionIDs.getValue();
		if(selectedRegionID==null) return;
		
		// Clears the previous plate's details so they are not shown next to the new result list.
		clearSelectedPlate();
		Map<String, Map<String, List<LicensePlateEvent>>> byregion_byplate = new HashMap<>();
		try {
			Map<String, List<LicensePlateEvent>> response = getGCFileManager().odDatabase.findPlateEvents(searchType, selectedRegionID, plateNumber);
			byregion_byplate.put(selectedRegionID, response);
			// For a matching search the same plate is also looked up in every other region in the
			// combo, and any non-empty hits are added under that region. For example, with A
			// selected and 2 events for the plate in region B, the map becomes {A: response, B:
			// {plate: 2 events}}, giving rows for both regions.
			if(searchType==LPSearchTypeEnum.matching) {
				for(String regionID: cbRegionIDs.getItems()) {
					if(!regionID.equalsIgnoreCase(selectedRegionID)) {
						List<LicensePlateEvent> events = getGCFileManager().odDatabase.findPlateEvents(regionID, plateNumber);
						if(events.size()>0) {
							Map<String, List<LicensePlateEvent>> existingRegion = byregion_byplate.get(regionID);
							if(existingRegion==null) {
								existingRegion = new HashMap<>();
								existingRegion.put(plateNumber, events);
								byregion_byplate.put(regionID, existingRegion);
							}else {
								List<LicensePlateEvent> existingPlate = existingRegion.get(plateNumber);
								if(existingPlate==null) {
									existingRegion.put(plateNumber, events);
								}else {
									// Appends into the list already stored in the map, so the row
									// count for that region and plate grows by `events.size()`.
									existingPlate.addAll(events);
								}
							}
							
						}
					}
				}				
			}
			displayLicensePlateEvents(byregion_byplate);
		} catch (Exception ex) {
			super.handleError(ex);
		}
	}
	
	/**
	 * Copies the selected plate into the search box, forces a matching search, and reruns it, so
	 * the plate is looked up across regions. It still returns early if no region is selected.
	 */
	@FXML
	public void btn_TargetSelectedPlateOnClick(ActionEvent evt) {
		String target = Nullifier.nullify(txtSelectedPlate.getText());
		if(target==null) return;
		txtSearchPlate.setText(target);
		cbPlateSearchType.getSelectionModel().select(LPSearchTypeEnum.matching);
		btn_FindPlateOnClick(evt);
	}
	
	/**
	 * Flattens the nested map into table rows and skips plates with no events. Row order follows
	 * `HashMap` iteration and is not defined.
	 */
	private void displayLicensePlateEvents(Map<String, Map<String, List<LicensePlateEvent>>> byregion_byplate) {
		
		List<VehicleEventCount> tbResults = new ArrayList<VehicleEventCount>();
		for(String regionID: byregion_byplate.keySet()) {
			Map<String, List<LicensePlateEvent>> byplate = byregion_byplate.get(regionID);
			for(Map.Entry<String, List<LicensePlateEvent>> e: byplate.entrySet()) {
				if(e.getValue().size()>0) {
					tbResults.add(new VehicleEventCount(regionID, e.getKey(), e.getValue().size()));	
				}
			}
		}

		tbHomographs.getItems().setAll(tbResults);

	}

	/**
	 * Setting the text to null blanks the field and the label.
	 */
	private void clearSelectedPlate() {
		tbVehicleEvents.getItems().clear();
		tbVehicleConfigurations.getItems().clear();
		txtSelectedPlate.setText(null);
		lblSelectedPlateCount.setText(null);
	}
	
	//for Table View
	public static class VehicleEventCount {
		private final String regionID;private final String id;private final int count;
		public VehicleEventCount(String regionID, String id, int count) {this.regionID=regionID;this.id=id;this.count=count;}
		public String getRegion() {return regionID;}
		public String getId() {return id;}
		public int getCount() {return count;}
	}
	
	/**
	 * A single click on a row loads that row's plate. Double clicks are handled as no-ops, so they
	 * add no further action. A row with no item depends on the base handler's behaviour.
	 */
	static class HandleClickedHomographs extends MouseDoubleClickHandler<VehicleEventCount> {
		private final LicensePlateAnalysisController owner;

		protected HandleClickedHomographs(LicensePlateAnalysisController owner, TableRow<VehicleEventCount> t) {
			super(t);
			this.owner = owner;
		}

		@Override
		protected void handleFirstClick(VehicleEventCount e) {
			owner.loadEventsToTable(e.regionID, e.getId());
		}
		
		@Override
		public void handleDoubleClick(MouseEvent event) {
			return; 
		}
	}
	
	/**
	 * Wraps one event for the events table. Display strings are computed on each getter call
	 * rather than stored.
	 */
	public static class LicensePlateEventStr {
		final LicensePlateEvent event;
		LicensePlateEventStr(LicensePlateEvent e) { event = e; }
		
		public static List<LicensePlateEventStr> convert(List<LicensePlateEvent> items) {
			List<LicensePlateEventStr> result = new ArrayList<>();
			for(LicensePlateEvent e: items) result.add(new LicensePlateEventStr(e));
			return result;
		}
		
		public String getRegionid() {
			// Returns null when the vehicle has no plate, leaving the cell empty.
			if(!event.veh.hasLicensePlate()) return null;
			return event.veh.getLicensePlate().region;
		}
		public String getStationid() { return event.stationID; }
		
		/**
		 * A non-positive accuracy is returned as null, so it shows as a blank rather than as 0.
		 */
		public Double getAccuracy() { return event.accuracy > 0 ? (Double)event.accuracy : null; }
		public String getDateStr()  { 
			return RawFmtUtils.ISO8601_DATEONLY_format(event.getTime()); 
		}
		public String getTimeStr()  { 
			return RawFmtUtils.ISO8601_TIMEONLY_format(event.getTime()); 
		}
		public int getNaxles() { return event.veh.naxles(); }
		public String getWbaseStr() { 
			// Two fixed decimals, for example a wheelbase of 3.456 shows as "3.46".
			DecimalFormat df2 = new DecimalFormat("0.00");
			return df2.format(event.getWbase()); 
		}
		
	}
	
	/**
	 * Wraps one accuracy result item for the configurations table.
	 */
	public static class VehicleLicensePlateResultStr {
		private final LicensePlateAccuracyComputer.VehicleLicensePlateResult result;

		VehicleLicensePlateResultStr(LicensePlateAccuracyComputer.VehicleLicensePlateResult r){result = r;}
		
		public static List<VehicleLicensePlateResultStr> convert(List<LicensePlateAccuracyComputer.VehicleLicensePlateResult> items) {
			List<VehicleLicensePlateResultStr> result = new ArrayList<>();
			for(LicensePlateAccuracyComputer.VehicleLicensePlateResult e: items) result.add(new VehicleLicensePlateResultStr(e));
			return result;
		}
		
		public int getNaxles() {return result.naxles;}
		public int getCount() {return result.events.size();}
		public String getAccuracy() {
			DecimalFormat df2 = new DecimalFormat("0.0");
			// The accuracy is held as a fraction and shown as a percentage with one decimal, for
			// example 0.8734 shows as "87.3".
			return df2.format(result.accuracy*100); 			
		}
		public String getWBaseAvg() {
			// A null average leaves the cell empty instead of throwing.
			if(result.WBase_Avg==null) return null;
			DecimalFormat df2 = new DecimalFormat("0.00");
			return df2.format(result.WBase_Avg); 			
		}
		public String getWBaseStdDev() {
			if(result.WBase_StdDev==null) return null;
			DecimalFormat df2 = new DecimalFormat("0.00");
			return df2.format(result.WBase_StdDev); 			
		}
		
		
	}
	
}
