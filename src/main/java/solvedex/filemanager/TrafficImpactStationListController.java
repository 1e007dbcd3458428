/*
 * Shows one table of devices: check-ins fetched from the app are listed as Remote, and devices
 * found by a local network scan are listed as Local. refresh() must run before a scan, because it
 * sets up the shared state's app from the engine, shows the local subnets, loads the check-ins and
 * empties the local list. A scan's callbacks move their work onto the UI thread with runLater,
 * where they reload the local devices and the table or move the progress bar. A double-click
 * stores the selected row in the state and hands that state to the consumer given to
 * setOnClickRow.
 */
package solvedex.filemanager;

import solvedex.filemanager.impactstation.TupiRSystemStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TableView;

public class TrafficImpactStationListController extends GCFileManagerAbstractController {

	@FXML
	ProgressBar progressBar;

	@FXML
	private TableView<TextEditorTableWrapper.TextEditorControllerRow> tbAllDevices;

	private TextEditorTableWrapper tbAllDevicesWrapper;

	@FXML
	Label lblNetworks;

	SelectDeviceFromTextEditorControllerRow doubleClickTableRow;

	/**
	 * doubleClickTableRow is created in initialize, so calling this before the FXML has loaded
	 * throws a NullPointerException.
	 */
	public void setOnClickRow(Consumer<TrafficImpactStationControllerState> value) {
		doubleClickTableRow.onClickRow = value;
	}

	private final TrafficImpactStationControllerState state = new TrafficImpactStationControllerState();

	@FXML
	private void initialize(){
		tbAllDevicesWrapper = new TextEditorTableWrapper(tbAllDevices);

		doubleClickTableRow = new SelectDeviceFromTextEditorControllerRow(this);
		tbAllDevicesWrapper.onDoubleClickRow = doubleClickTableRow;
	}


	/**
	 * All check-in devices come first, then the local ones. The titles must stay in the same order
	 * as the 13 slots that toFields fills.
	 */
	public void updateTable(){
		String[] titles = {
			"Serial", "Proximity", "Label", "O/S", "Model", "Vn", "Station ID", "IP Wan", "IP Lan", "Check-in Time", "Run Hrs", "Space Mb", "Java"
		};
		List<Object[]> rows = new ArrayList<>();
		for(TupiRSystemStatus device : state.crmDevices){
			Object[] fields = toFields(device, true);
			rows.add(fields);
		}
		for(TupiRSystemStatus device : state.localDevices){
			Object[] fields = toFields(device, false);
			rows.add(fields);
		}
		tbAllDevicesWrapper.setData(titles, rows);
	}

	/**
	 * The counter i moves on one slot per field, so each position lines up with its title; for
	 * example, slot 1 holds "Remote" for check-ins and "Local" for scanned devices. A new column
	 * needs both the array size and the titles changed.
	 */
	private Object[] toFields(TupiRSystemStatus status, boolean isRemote) {
		Object[] fields = new Object[13];
		int i = 0;
		fields[i++] = status.getId();
		fields[i++] = (isRemote) ? "Remote" : "Local";
		fields[i++] = status.checkin.device.label;
		fields[i++] = status.checkin.version.OS;
		fields[i++] = status.checkin.model;
		fields[i++] = status.checkin.version.tupir;
		fields[i++] = status.checkin.stationID;
		fields[i++] = status.checkin.ipAddress.WAN;
		fields[i++] = status.checkin.ipAddress.LAN;
		// For example, 5 minutes since the check-in shows as "5 mins ago".
		fields[i++] = status.checkin.getTimeSinceMinutes() + " mins ago";
		fields[i++] = status.checkin.runtimeHours();
		fields[i++] = status.checkin.diskFreeMBytes();
		fields[i++] = status.checkin.version.java;
		return fields;
	}


	public void refresh() throws Exception {
		// initApp has to run first, because every later line here reads state.app.
		this.state.initApp(getEngine());
		lblNetworks.setText(Arrays.toString(state.app.getLocalNetworkSubnets()));
		progressBar.setProgress(0);

		state.crmDevices = state.app.getCheckins();
		// The table then shows only check-ins until a scan adds local devices.
		state.localDevices.clear();
		updateTable();
	}

	@FXML
	private void doScanNetwork(ActionEvent evt){
		// Emptying the list first keeps results from an earlier scan out of this one.
		state.localDevices.clear();
		state.deviceFinder = state.app.executeSearch(
			new LocalNetworkScanCallback(this),
			new LocalNetworkScanProgress(this)
		);
	}

	@FXML
	private void doStopScan(ActionEvent evt){
		// deviceFinder stays null until a scan has been started; the progress bar is reset in
		// either case.
		if(state.deviceFinder != null){
			state.deviceFinder.close();
		}
		progressBar.setProgress(0);
	}


	public TupiRSystemStatus getSelectedTupiRSystemStatus() {
		return state.selectedStatus;
	}



	/**
	 * The object passed in is ignored: each call reloads the local devices from the state and
	 * redraws the whole table on the UI thread, and it always returns true.
	 */
	static class LocalNetworkScanCallback implements Predicate<Object> {

		TrafficImpactStationListController parent;
		public LocalNetworkScanCallback(TrafficImpactStationListController controller) {
			parent = controller;
		}
		@Override
		public boolean test(Object object) {
			parent.getGCFileManager().runLater.accept(() -> {
				parent.state.updateLocalDevices();
				parent.updateTable();
			});
			return true;
		}

	}

	static class LocalNetworkScanProgress implements DoublePredicate {
		TrafficImpactStationListController parent;
		public LocalNetworkScanProgress(TrafficImpactStationListController controller) {
			parent = controller;
		}
		@Override
		public boolean test(double value) {
			// The scan reports progress off the UI thread, so the value is applied to the bar
			// through runLater.
			parent.getGCFileManager().runLater.accept(() -> {
				parent.progressBar.setProgress(value);
			});
			return true;
		}
	}


	/** Called when user double-clicks a selected table row */
	static class SelectDeviceFromTextEditorControllerRow implements Consumer<TextEditorTableWrapper.TextEditorControllerRow> {

		private final TrafficImpactStationListController owner;
		public Consumer<TrafficImpactStationControllerState> onClickRow;

		SelectDeviceFromTextEditorControllerRow(TrafficImpactStationListController owner){
			this.owner = owner;
		}

		@Override
		public void accept(TextEditorTableWrapper.TextEditorControllerRow row) {
			// The selection is stored before the consumer runs, so the consumer and
			// getSelectedTupiRSystemStatus both see the new row.
			if(row == null) return;
			owner.state.setSelected(row.getKey());
			if(this.onClickRow!=null){
				onClickRow.accept(owner.state);
			}
		}
	}


}
