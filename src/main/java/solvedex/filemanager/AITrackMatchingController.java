/*
 * Fills the dialog from a TrackMatchingInputs and turns the edited fields back into a new one.
 * Compute stores that result as the modal result and closes, while Cancel sets it to null and
 * closes, so the caller reads getModalResult after the dialog closes to tell the two apart. init
 * also clears any earlier result, so it should run before each showing.
 */
package solvedex.filemanager;

import solvedex.tupiai.trackmatching.TrackMatchingInputs;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;

/**
 * Take missing computed tracks and match them to the CRM references tracks.
 */
public class AITrackMatchingController extends GCFileManagerAbstractController {
	@FXML TextField txtProjectID;
	@FXML TextField txtStationID;
	@FXML TextField txtCameraID;
	@FXML TextField txtDataDir;
	@FXML CheckBox cbDownloadLatest;
	
	@FXML
	public void initialize() {
		// The popup is adjusted to this field.
		setNodeForAdjustingPopup(txtCameraID);
	}

	public void init(TrackMatchingInputs params) {
		txtProjectID.setText(Long.toString(params.crm.projectID));
		txtStationID.setText(params.crm.stationID);
		txtCameraID.setText(params.crm.cameraID);
		txtDataDir.setText(params.paths.input);
		cbDownloadLatest.selectedProperty().setValue(params.downloadLatestReferenceTracks);
		modalResult = null;
	}

	private TrackMatchingInputs getInputs() {
		TrackMatchingInputs result = new TrackMatchingInputs();
		// A blank or non-numeric project ID makes parseLong throw, so neither the result nor the
		// link is produced.
		result.crm.projectID = Long.parseLong(txtProjectID.getText());
		result.crm.stationID = txtStationID.getText();
		result.crm.cameraID = txtCameraID.getText();
		result.paths.input = txtDataDir.getText();
		result.downloadLatestReferenceTracks = cbDownloadLatest.selectedProperty().get();
		// These values are fixed, not read from the UI: 10 frames per second is the same rate as
		// the 100 ms per frame that AIVehicleDetectionModel.setVideo uses, with a 640x480 frame.
		result.framesPerSecond = 10;
		result.screenDimensions.x = 640;
		result.screenDimensions.y = 480;
		return result;
	}
	
	private TrackMatchingInputs modalResult = null;
	
	public Object getModalResult() {
		return modalResult;
	}
	
	@FXML
	void btnComputeTracksOnClick(ActionEvent evt) {
		modalResult = getInputs();
		close();
	}
	
	@FXML
	void btnCancelOnClick(ActionEvent evt) {
		modalResult = null;
		close();
	}

	@FXML
	void btnViewCRMOnClick(ActionEvent evt) {
		try {
			String url = getEngine().crm.getProjectVideoAnalysisLink(getInputs().crm.projectID);
			super.getGCFileManager().fs.externalBrowser.show(url);
		} catch (Exception e) {
			
		}
	}

}
