/*
 * Drives a pane that lists the image files of the current station and camera in a table and
 * previews the selected one. Selecting a file in the shared file selection manager sets the camera
 * and, when the upper-cased station ID differs, the station, which reloads the table and selects
 * its first row. Row selection in turn loads that image's bytes from PsScenes into the ImageView.
 * Adding through a chooser or drag and drop, editing through ImageEditor and deleting all go
 * through PsScenes, then rebuild the table with refreshTable and reselect the affected row.
 */
package solvedex.filemanager;

import solvedex.domod.SolveDexProjectVideoFile;
import solvedex.filemanager.dialogs.Dialog;
import solvedex.filemanager.importdata.Import_JPG;
import solvedex.project.EventFile;
import solvedex.project.PsScenes;
import solvedex.traffic.formats.LatLongCoordinateInTime;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.DragEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.Pane;

public class ImagePaneController extends GCFileManagerAbstractController {

	@FXML
	private ImageView image;

	@FXML
	private TableView<EventFile> table;
	@FXML
	private TableColumn<EventFile, String> colName;
	@FXML
	private TableColumn<EventFile, String> colDate;
	@FXML
	private TableColumn<EventFile, String> colTime;
	@FXML
	private TableColumn<EventFile, Long> colLength;
	@FXML
	private TableColumn<EventFile, String> colCameraID;
	@FXML
	private TableColumn<EventFile, String> colLabel;
	
	private String currentCameraID = null;
	/**
	 * Upper-case station ID of the selected file, set only through changeStationID; it stays null
	 * until a file with a station is selected.
	 */
	private String currentStationID = null;
	

	@FXML
	public void initialize() {
		// PropertyValueFactory resolves each name by reflection to EventFile's matching property
		// or getter, such as getName or getDateStr, so renaming those accessors empties the column
		// without an error.
		this.colName.setCellValueFactory(new PropertyValueFactory<EventFile, String>("name"));
		this.colLength.setCellValueFactory(new PropertyValueFactory<EventFile, Long>("length"));	
		this.colDate.setCellValueFactory(new PropertyValueFactory<EventFile, String>("dateStr"));	
		this.colTime.setCellValueFactory(new PropertyValueFactory<EventFile, String>("timeStr"));	
		
		this.colCameraID.setCellValueFactory(new PropertyValueFactory<EventFile, String>("cameraID"));
		this.colLabel.setCellValueFactory(new PropertyValueFactory<EventFile, String>("interpretedLabel"));
		
		this.table.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		// File selection flows GCFileChangeListener to StationChangeListener to changeStationID,
		// while row selection below flows ImageChangeListener to loadImage.
		this.getGCFileManager().getUIState().fileSelectionManager.addListenerToSelectedFile(new GCFileChangeListener(new StationChangeListener(this)));
		this.table.getSelectionModel().selectedItemProperty().addListener(new ImageChangeListener(this));
		
		// Make ImageView automatically resize with window.
		Pane parent = (Pane) image.getParent();
		// A fit width of 0 leaves the width unconstrained, so the height bound to the parent
		// drives the scaling.
		image.setFitWidth(0);
		image.fitHeightProperty().bind(parent.heightProperty());
		
	}
	
	
	@FXML
	void onAdd(ActionEvent event) throws Exception {
		open();
	}
	
	@FXML
	void onEdit(ActionEvent event) throws Exception {
		
		EventFile item = this.table.getSelectionModel().getSelectedItem();
		// Only a single selected item is edited, even when several rows are selected; with none
		// selected there is nothing to do.
		if(item==null) return;
		
		ImageEditor.ImageEditableData imageObject = toImageObject(item);
		
		ImageEditor editor = new ImageEditor(this.getGCFileManager(), imageObject);
		Dialog.DialogResult result = editor.show(true);
		
		if(result==Dialog.DialogResult.OK) {
			long date = DatePickerHelper.getDate((LocalDate) imageObject.date.getValue());
			// If the editor's time text does not parse, time stays 0 and only the date value is
			// stored; otherwise the parsed time's milliseconds are added to it.
			long time = 0;
			try{
				time = RawFmtUtils.ISO8601_TIMEONLY().parse(imageObject.time.getValue()).getTime();
			} catch(Exception e) {
				/// Don't set a time.
			}
			this.getPsScenes().updateImageFile(item.getID()
					, imageObject.cameraID.get()
					, imageObject.label.get()
					, date + time);
			// The table is rebuilt from PsScenes, so the edited row is found again by its ID
			// rather than by object identity.
			refreshTable();
			trySelect(item.getID());
		}
		
	}
	
	/**
	 * Copies the row into editable properties; the date picker and the time text are both filled
	 * from the same stored time.
	 */
	ImageEditor.ImageEditableData toImageObject(EventFile file) {
		ImageEditor.ImageEditableData image = new ImageEditor.ImageEditableData();
		image.label.set(file.getText());
		DatePickerHelper.setTo(image.date,file.getTime());
		image.time.set(file.getTimeStr());
		image.cameraID.set(file.getCameraID());
		return image;
	}
	
	
	@FXML
	void onKeyPressed(KeyEvent event) throws Exception {
		if(event.getCode().equals(KeyCode.DELETE)) {
			onDelete(null);
		}
	}
	
	@FXML
	void onMousePressed(MouseEvent event) throws Exception {
		// A double primary click opens the same editor as the edit action.
		if(event.isPrimaryButtonDown()) {
			if(event.getClickCount()==2) {
				onEdit(null);
			}
		}
	}

	
	@FXML 
	void onDelete(ActionEvent event) throws Exception {
		ObservableList<EventFile> selections = this.table.getSelectionModel().getSelectedItems();
		// Removing rows changes the observable selection, so the selected items are copied first
		// to keep the delete loop iterating a stable list.
		ArrayList<EventFile> items = new ArrayList<>();
		for(EventFile file: selections) {
			items.add(file);
		}
		for(EventFile file: items) {
			delete(file);
		}
	}
	
	private void delete(EventFile file) throws Exception {
		if(file==null) return;
		// A row leaves the table only when PsScenes reports that the deletion succeeded.
		boolean result = this.getPsScenes().deleteImageFile(file.getID());
		if(result==true) {
			this.table.getItems().remove(file);
		}
	}
	
	
	private void open() {
		FileChooserWrapper fileChooser = this.getGCFileManager().popup.newFileChooser(super.getResourceMessage("Files_SelectedFilePopupMenu.viewimg"));
		File file = fileChooser.showOpenDialog();
		// Adding needs both an existing chosen file and a file selected in the selection manager,
		// whose serial supplies the camera ID.
		if (file == null || !file.exists())
			return;
		FilesTableRowWrapper_File graph = this.getGCFileManager().getUIState().fileSelectionManager.getFile();
		if(graph==null) return;
		
		SolveDexProjectVideoFile appendant =appendImageFile(file);
		if(appendant==null) return;
		
		refreshTable();
		trySelect(appendant);
		
	}
	
	/**
	 * Matches by text ignoring case and selects the first hit; a null appendant clears the
	 * selection instead.
	 */
	void trySelect(SolveDexProjectVideoFile appendant) {
		if(appendant==null) {
			this.table.getSelectionModel().clearSelection();
			return;
		}
		for(EventFile item : this.table.getItems()) {
			if(item.getText().equalsIgnoreCase(appendant.getText())) {
				this.table.getSelectionModel().select(item);
				break;
			}
		}
	}
	
	void trySelect(long fileID) {

		for(EventFile item : this.table.getItems()) {
			if(item.getID()==fileID) {
				this.table.getSelectionModel().select(item);
				break;
			}
		}
	}
	
	@FXML
	void handleDragOver(DragEvent event) {
		if (event.getDragboard().hasFiles()) {
			// Any drag carrying files is accepted; each file is checked only on drop, by
			// appendImageFile.
			event.acceptTransferModes(TransferMode.ANY);
		}
	}

	@FXML
	void handleDropped(DragEvent event) {
		// Only the last file's result is kept: with files A then B, a failure on B yields null and
		// clears the selection even if A was added.
		SolveDexProjectVideoFile lastAppendant = appendImageFiles(event.getDragboard().getFiles());
		refreshTable();
		trySelect(lastAppendant);
		event.getDragboard().clear();
	}
	
	private SolveDexProjectVideoFile appendImageFiles(Iterable<File> files) {
		SolveDexProjectVideoFile lastAppendant = null;
		for (File file : files) {
			lastAppendant = appendImageFile(file);
		}
		return lastAppendant;
	}
	
	private SolveDexProjectVideoFile appendImageFile(File file) {
		
		try {
			// The stored date-time comes from the file's coordinate; any failure here or in
			// PsScenes is reported through handleException and gives null rather than stopping a
			// batch.
			LatLongCoordinateInTime coord = Import_JPG.getCoordinate(file);
			
			SolveDexProjectVideoFile appendant = this.getPsScenes().appendImageFile(
					this.getCurrentStationID(), 
					this.getCurrentCameraID(), 
					coord.dateTime, 
					file);
	
			return appendant;
		} catch(Exception e) {
			this.getGCFileManager().handleException(e, file);
			return null;
		}
		
	}

	private PsScenes getPsScenes() {
		return this.getCurrentProject().getPs().scenes();
	}
	
	private String getCurrentCameraID() {
		FilesTableRowWrapper_File file = this.getGCFileManager().getUIState().fileSelectionManager.getFile();
		// The camera ID is the serial of the file currently selected in the selection manager, or
		// null when none is.
		return file==null ? null : file.getSerial();
	}
	
	private String getCurrentStationID() {
		return this.currentStationID;
	}
	
	public void clearImageBox() {
		this.image.setImage(null);
	}
	
	public boolean loadImageToViewer(File f) throws Exception {

		// Null and missing files clear the viewer and return false; every other path that
		// completes returns true.
		if (f == null) {
			clearImageBox();
			return false;
		}
		
		if(!f.exists()) {
			clearImageBox();
			return false;
		}

		if (f.getName().endsWith(".svg")) {
			loadSVGToViewer(f);
			return true;
		}

		// Image(InputStream) reads the stream in its constructor, so closing it right after the
		// call does not cut off the load.
		FileInputStream fis = new FileInputStream(f);
		try {
			loadImageToViewer(fis);
		} finally {
			fis.close();
		}
		return true;
	}
	
	private void loadSVGToViewer(File f) throws Exception {
	}
	
	private void loadImageToViewer(InputStream in) {
		Image image = new Image(in);
		this.image.setImage(image);
	}
	
	
	private void loadImage(EventFile newValue) {
		debug("Selection Changed " + (newValue==null ? "NULL" : newValue.getName()));
		
		SolveDexProjectVideoFile imageFile = null;
		try {
			if(newValue!=null) {
				imageFile = this.getPsScenes().getImageFile(newValue.getID());
			}
		} catch (Exception e) {
			// A lookup failure is reported and returns early, leaving the previous image on
			// screen; a null row or an unknown ID clears it below.
			this.getGCFileManager().handleException(e, newValue);
			return;
		}
		
		if(imageFile==null) {
			clearImageBox();
			return;
		}
		
		try {
			InputStream in = this.getPsScenes().getImageFileData(imageFile.getID());
			// Image data comes from PsScenes by the stored file's ID, not from the file on disk.
			loadImageToViewer(in);
		} catch (Exception e) {
			this.getGCFileManager().handleException(e, imageFile);
			clearImageBox();
		}
	}
	
	private void refreshTable() {
		List<SolveDexProjectVideoFile> videoFiles = null;
		// Any failure fetching images leaves videoFiles null, which becomes an empty list, so the
		// table shows no rows instead of failing.
		try{ videoFiles = this.getPsScenes().getAllImages(
					this.getCurrentStationID(), 
					this.getCurrentCameraID());
		} catch (Exception e) {}
		if(videoFiles==null) videoFiles = new ArrayList();
		this.table.setItems(toEvents(this.getCurrentStationID(), videoFiles));
	}
	
	private ObservableList<EventFile> toEvents(String stationID, List<SolveDexProjectVideoFile> videoFiles) {
		ArrayList<EventFile> result = new ArrayList();
		
		if(videoFiles!=null) {
			for(SolveDexProjectVideoFile f : videoFiles) {
				result.add(EventFile.copyFrom(f, stationID));
			}
		}
		
		return FXCollections.observableArrayList(result);
	}

	
	private void changeStationID(String newValue) {
		this.currentStationID = newValue;
		debug("Current Station " + currentStationID);
		refreshTable();
		// Selecting the first row fires ImageChangeListener, so a station change also previews its
		// first image.
		if (!this.table.getItems().isEmpty())
			this.table.getSelectionModel().select(0);
	}
	
	
	
	static class GCFileChangeListener implements ChangeListener<FilesTableRowWrapper_File> {
		private final StationChangeListener stationChangeListener;

		public GCFileChangeListener(StationChangeListener stationChangeListener) {
			this.stationChangeListener = stationChangeListener;
		}

		@Override
		public void changed(ObservableValue<? extends FilesTableRowWrapper_File> observable,
				FilesTableRowWrapper_File oldValue, FilesTableRowWrapper_File newValue) {
			// The camera is updated on every selection change, but the table is only refreshed
			// from here when the station differs.
			stationChangeListener.owner.currentCameraID = newValue == null ? null : newValue.getSerial();
			stationChangeListener.owner.debug("Current Camera " + stationChangeListener.owner.currentCameraID);
			
			// Upper-casing makes station IDs compare without regard to case; for example 'ab' to
			// 'AB' counts as no change.
			String oldStr = oldValue == null ? null : oldValue.getStationIDUpperCase();
			String newStr = newValue == null ? null : newValue.getStationIDUpperCase();
			testStationChanged(oldStr, newStr);
		}
		
		private void testStationChanged(String oldStr, String newStr) {
			if(Objects.equals(oldStr, newStr)) return;
			// A null observable is passed because this call is forwarded by hand, not raised by a
			// bound property.
			this.stationChangeListener.changed(null, oldStr, newStr); 
		}
		
	}

	static class StationChangeListener implements ChangeListener<String> {
		private final ImagePaneController owner;

		private StationChangeListener(ImagePaneController o) {
			owner = o;
		}

		@Override
		public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
			owner.changeStationID(newValue);
		}
	}

	static class ImageChangeListener implements ChangeListener<EventFile> {
		private final ImagePaneController owner;

		public ImageChangeListener(ImagePaneController o) {
			owner = o;
		}

		@Override
		public void changed(ObservableValue<? extends EventFile> observable, EventFile oldValue, EventFile newValue) {
			owner.loadImage(newValue);
		}
	}
}
