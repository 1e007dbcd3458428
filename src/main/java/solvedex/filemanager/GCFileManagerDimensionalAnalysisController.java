package solvedex.filemanager;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.domod.SortStringsAsDouble;
import solvedex.filemanager.analysisofdimensions.AnalysisOfDimensionsChartSelectorController;
import solvedex.filemanager.analysisofdimensions.ChannelCountData;
import solvedex.filemanager.analysisofdimensions.PageVehicleRow;
import solvedex.filemanager.analysisofdimensions.RawFileRecord;
import solvedex.filemanager.analysisofdimensions.SelectVVFiles;
import solvedex.filemanager.analysisofdimensions.SelectedVehicleClassification;
import solvedex.filemanager.analysisofdimensions.VehicleDisplayPanel;
import solvedex.filemanager.analysisofdimensions.VehicleDisplayPanel_VehicleRenderer;
import solvedex.filemanager.analysisofdimensions.VehicleRecPictureStringWrapper;
import solvedex.filemanager.analysisofdimensions.VehicleTagIDString;
import solvedex.filemanager.analysisofdimensions.VehicleTagString;
import solvedex.filemanager.dialogs.DialogInputHelper;
import solvedex.formats.io.RawTrafficDataFileDecoder;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.gcfreader.IVRDataCode;
import solvedex.gcfreader.VehicleRecTags;
import solvedex.gcfreader.exports.multi.MultiFileReceiverList;
import solvedex.gcfreader.length2typeclass.StorageIO;
import solvedex.gcfreader.length2typeclass.TypeClassRecomputeOperator;
import solvedex.gcfreader.reports.EstimateVehicleLength;
import solvedex.traffic.classification.VCRule;
import solvedex.traffic.classification.VehicleClassificationSystem;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.EnumHeaderRecords;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.operators.ComputeHeadway;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;

/**
 * This class controls the display of the Dimensional Analysis Tab FXML. It loads
 * raw count files in the project and recomputes the vehicle classes and dimensions,
 * to test the accuracy of a classification system.
 */
public class GCFileManagerDimensionalAnalysisController extends GCFileManagerAbstractController {
	@FXML private _PrimaryTitleController primaryTitleController;

	/**
	 * The canvas on which the selected vehicle is drawn.
	 */
	@FXML private Canvas pnVehicle;
	/**
	 * The controller to handle the details of this table
	 */
	@FXML private ClassificationSystemRulesTableController classificationSystemRulesTableController;

	/**
	 * This is the list of who "belongs" in the selected class from the selected raw 
	 * count file.
	 * 
	 * @see GCFileManagerDimensionalAnalysisController#setVehiclesTable(List)
	 */	
	@FXML public TableView<VehicleTableRow> tbVehicles;
	@FXML private TableColumn colVehInfile;
	@FXML private TableColumn colVehComputed;
	@FXML private TableColumn<VehicleTableRow,Integer> colVehChannel;
	@FXML private TableColumn<VehicleTableRow,String> colVehDate;
	@FXML private TableColumn<VehicleTableRow,String> colVehTime;
	@FXML private TableColumn<VehicleTableRow,Integer> colVehClass;
	@FXML private TableColumn<VehicleTableRow,String> colVehLength;	
	@FXML private TableColumn<VehicleTableRow,String> colVehWBase;	
	@FXML private TableColumn<VehicleTableRow,String> colVehOverhang;		
	@FXML private TableColumn<VehicleTableRow,Integer> colVehMass;	
	@FXML private TableColumn<VehicleTableRow,Integer> colVehSpeed;
	@FXML private TableColumn<VehicleTableRow,Integer> colVehQC;		
	@FXML private TableColumn<VehicleTableRow,String> colVehGroups;		
	@FXML private TableColumn<VehicleTableRow,String> colVehPicture;
	@FXML private TableColumn<VehicleTableRow,String> colVehRule;
	/**
	 * The system of classification.
	 */
	@FXML private ChoiceBox<ClassificationSystemManager.ClassificationSystemWrapper> cbVehicleClassificationSystems;
	/**
	 * Creates the equipment resolution table for the selected file. Only visible
	 * when enabled in the debug configuration.
	 */
	@FXML private Button bnAnalyzeResolutionTable;
	/**
	 * Shows the chart of the number of vehicles in each class for the selected
	 * classification system.
	 * 
	 * @see AnalysisOfDimensionsChartSelectorController
	 */
	@FXML private Button bnShowChart;
	/**
	 * Only shown for calibration data. Otherwise, no Tags would be needed for plain/everyday data.
	 */
	@FXML private Button bnTagSelectedClass;
	@FXML private TextField txtMassFactor;
	
// Handle Events
	/**
	 * {@link SelectedClassificationSystemChangedAction}
	 */
	private final EventHandler<ActionEvent> handleChangeClassificationSystem = new SelectedClassificationSystemChangedAction(this);
	
	/**
	 * The codes are 0 for the vehicle picture, 1 for groups, 2 for tags filtered by
	 * filterAndParams, and 3 for tag IDs. Any other value returns null.
	 */
	public static Function<VehicleTableRow, String> createVehicleDisplayString(int showVehicleOrGroups, String filterAndParams) {
		switch (showVehicleOrGroups) {
		case 0: return new VehicleRecPictureStringWrapper(true);
		case 1: return new VehicleRecPictureStringWrapper(false);
		case 2: return new VehicleTagString(filterAndParams);
		case 3: return new VehicleTagIDString();
		default: return null;
		}
	}
	/**
	 * Define the text which is displayed in each of the columns.
	 */
	private final Function<VehicleTableRow, String> vehRecTextString = createVehicleDisplayString(0,null);
	private final Function<VehicleTableRow, String> grpRecTextString = createVehicleDisplayString(1,null);
	private final Function<VehicleTableRow, String> tagRecTextString = createVehicleDisplayString(3,null);		
	/**
	 * Select the raw count file from this project
	 */
	@FXML private ChoiceBox<RawFileRecord> cbSelectFile;
	private final SelectedFileChangedAction handleChangeFile = new SelectedFileChangedAction(this);

	/**
	 * The controller of the pop-up window allowing the user to create a bar-chart
	 * of the number of vehicles which fall into each class.
	 */
	private AnalysisOfDimensionsChartSelectorController showClassChart;
	
	/**
	 * Draws the vehicle whenever a different vehicle is selected.
	 */
	private VehicleDisplayPanel vehicleDisplay;
	
	/**
	 * Stores the tags in memory
	 */
	public final VehicleRecTags taggedVehicles = new VehicleRecTags();

	/**
	 * The factor used to scale the raw mass while loading a file, read from the TextField.
	 */
	private final MassScaleFactor massFactor = new MassScaleFactor();
	public ClassificationSystemRulesTableController.ClassificationRow lastSelectedClassRow;
	
	@FXML
	private void initialize() throws Exception {
		primaryTitleController.setTitle("navbar.analysisofdimensions");

        tbVehicles.setRowFactory(tv -> {
        	TableRow<VehicleTableRow> row = new TableRow<>();
        	row.setOnMouseClicked(new DoubleClickedVehicle(row, this));
            return row ;
        });
	    SortStringsAsDouble sortByString = new SortStringsAsDouble();
		colVehChannel.setCellValueFactory(new PropertyValueFactory<VehicleTableRow,Integer>("channelID"));		
		colVehDate.setCellValueFactory(new PropertyValueFactory<VehicleTableRow,String>("date"));
		colVehTime.setCellValueFactory(new PropertyValueFactory<VehicleTableRow,String>("time"));		
		colVehClass.setCellValueFactory(new PropertyValueFactory<VehicleTableRow,Integer>("vehclass"));	
		colVehLength.setCellValueFactory(new PropertyValueFactory<VehicleTableRow,String>("length"));
		colVehLength.setComparator(sortByString);
		colVehWBase.setCellValueFactory(new PropertyValueFactory<VehicleTableRow,String>("wBase"));
		colVehWBase.setComparator(sortByString);
		colVehOverhang.setCellValueFactory(new PropertyValueFactory<VehicleTableRow,String>("oHang"));
		colVehOverhang.setComparator(sortByString);
		colVehMass.setCellValueFactory(new PropertyValueFactory<VehicleTableRow,Integer>("mass"));		
		colVehSpeed.setCellValueFactory(new PropertyValueFactory<VehicleTableRow,Integer>("speed"));
		colVehQC.setCellValueFactory(new PropertyValueFactory<VehicleTableRow,Integer>("qC"));
		colVehGroups.setCellValueFactory(new PropertyValueFactory<VehicleTableRow,String>("groups"));
		colVehPicture.setCellValueFactory(new PropertyValueFactory<VehicleTableRow,String>("picture"));
		colVehRule.setCellValueFactory(new PropertyValueFactory<VehicleTableRow,String>("rule"));
		
		//Attach Event Handlers
		cbSelectFile.setOnAction(handleChangeFile);
		cbVehicleClassificationSystems.setOnAction(handleChangeClassificationSystem);
		
		// This button is shown only when the debug configuration asks for it.
		bnAnalyzeResolutionTable.setVisible(super.getEngine().config.debug.showAnalyzeResolutionTable);
		// Restricts the mass factor field to numeric input, with "0.0" passed as its default.
		DialogInputHelper.setNumeric(txtMassFactor, "0.0");
		
		vehicleDisplay = new VehicleDisplayPanel_VehicleRenderer(pnVehicle);
		classificationSystemRulesTableController.setOnDoubleClickRow(new SelectedVehicleClassification(this));
	}

	public void init(AnalysisOfDimensionsChartSelectorController popup) {
		showClassChart = popup;
	}

	/**
	 * Loads the raw traffic data of a file, scaling the mass by the current mass factor,
	 * and loads its calibration tags if they are shown.
	 *
	 * @param rawFile
	 * @param recompute
	 * @return
	 * @throws Exception
	 */
	public RawTrafficData loadRawTrafficData(RawFileRecord rawFile, VehicleClassificationSystem.DimensionalRecomputation recompute) throws Exception {
		if (rawFile == null) {
			return null;
		}
		/* Find the file bound to this record in the project */
		File gcF = super.getCurrentProject().counts().getBoundRawCountFile(rawFile.fileName().toString());  
		if (gcF == null) {
			return null;
		}
		/* Load the data */
		RawTrafficDataFileDecoder decoder = new RawTrafficDataFileTXTDecoder();		
		decoder.options.setAddBody(true);
		// The mass factor is read from the text field on every load, so a changed value takes
		// effect on the next file or class selection without a refresh.
		decoder.options.observationRule = updateMassFactor().newConsumerIfActive();
		
		RawTrafficData result = new RawTrafficData();
		decoder.load(gcF, result);
		//NOTE: At this point, the classification has not been re-run on the traffic file!
		if (recompute != null) {
			recompute.execute(result.observations());
		}
		// Tags are only kept while the tag button is visible, which refreshTable ties to
		// showCalibrationTags. The in-memory tags are cleared before the file's tag file is read,
		// so tags from the previous file never carry over.
		if (useForCalibrationTags()) {
			taggedVehicles.clear();
			File tagFile = rawFile.getVehicleRecTagFile();
			if (tagFile != null && tagFile.exists()) {
				taggedVehicles.load(tagFile);
			}
		}
		
		return result;
	}
	
	@FXML
	private void showChart(ActionEvent evt) {
		super.getGCFileManager().popupWindows.showAnalysisOfDimensionsChart();
	}		

	private boolean useForCalibrationTags() {
		return this.bnTagSelectedClass.isVisible();
	}
	
	@FXML
	private void tagSelectedClass(ActionEvent evt) {		
		RawFileRecord rawFile = getSelectedFile();
		if (rawFile == null) {
			return;
		}
		File tagFile = rawFile.getVehicleRecTagFile();
		
		/* Tag every vehicle shown in the table, then store the tags */
		try {
			final int TAG_ID = 1;
			for (VehicleTableRow row: this.tbVehicles.getItems()) {
				// Every row in the table gets the same tag ID. Only the current page is tagged,
				// since the table holds at most one page of vehicles.
				taggedVehicles.set(row.getVehicleRec(),row.pageID, TAG_ID);
			}
			// The tag file is overwritten with all tags in memory, including those loaded with the
			// file.
			taggedVehicles.store(tagFile);
		} catch (Exception e) {
			handleError(e, rawFile.fileName());
		}
	}
	
	/**
	 * Analyze Resolution Table, writes to the project's temporary directory.
	 * 
	 * @param evt
	 */
	@FXML
	private void createEquipmentResolutionTable(ActionEvent evt) {
		RawFileRecord rawFile = getSelectedFile();
		try {
			RawTrafficData rtd = loadRawTrafficData(rawFile, null);
			if (rtd == null) {
				return; 
			}
			// Creates a resolution-table operator and computes the table with the Austroads length
			// estimate. The result is written to resolutiontable.txt in the project's temporary
			// directory, replacing any earlier file.
			TypeClassRecomputeOperator op = new TypeClassRecomputeOperator(30, 10);
			op.reComputeResolutionTable(rtd, EstimateVehicleLength.newComputeLengthFromAustroads());
			File toFile = super.getCurrentProject().getTempDir().getFile("resolutiontable.txt");
			StorageIO.create(toFile).store(op.factors);
		} catch (Exception e) {
			// rawFile may be null here if no file is selected, but loadRawTrafficData returns null
			// first in that case, so this path needs an exception from a loaded file.
			handleError(e, rawFile.fileName());
		}		
	}
	
	public static List<RawFileRecord> selectFilesForChoiceBox(GCFileManagerCurrentProject project, int MAX_FILES) throws Exception {
		Predicate<RawTrafficDataPlusFilenameAndTags> filter = new SelectVVFiles(MAX_FILES);
		MultiFileReceiverList selectedFiles = project.getCounts(false, MAX_FILES,filter);
		ArrayList<RawFileRecord> rawFiles = new ArrayList<RawFileRecord>();
		for (RawTrafficDataPlusFilenameAndTags fn : selectedFiles) {
			rawFiles.add(new RawFileRecord(fn));
		}
		// The list is sorted with RawFileRecord's natural ordering.
		if (rawFiles.size() > 0) {
			Collections.sort(rawFiles);
		}
		return rawFiles;		
	}
	public void refreshTable(RawTrafficDataFilename selectedFileInWorkbench, boolean showCalibrationTags) throws Exception {
		GCFileManagerCurrentProject project = super.getCurrentProject();
		if (project == null) {
			return;
		}
		bnTagSelectedClass.setVisible(showCalibrationTags);
		txtMassFactor.setVisible(showCalibrationTags);
		classificationSystemRulesTableController.clear();
		clearVehiclesTable();
		showClassChart.refresh(true);
		final int MAX_FILES = super.getEngine().config.screenBehavior.dimensionalAnalysisMaxFiles;
		long from = System.currentTimeMillis();
		List<RawFileRecord> rawFiles = selectFilesForChoiceBox(project, MAX_FILES);
		super.debug("Selection time " + (System.currentTimeMillis() - from));
		// When the list reaches the limit, there may be more matching files than are shown.
		if (rawFiles.size() >= MAX_FILES) {
			super.info("Reached limit of " + MAX_FILES);
		}		
		cbSelectFile.getItems().setAll(rawFiles);
		
		ClassificationSystemManager csm = project.getClassificationSystemManager();
		List<ClassificationSystemManager.ClassificationSystemWrapper> classificationSystems = new ArrayList<ClassificationSystemManager.ClassificationSystemWrapper>();
		// The first entry keeps the classes already in the file and is selected below, so a
		// refresh starts from the file's own classification.
		classificationSystems.add(csm.newDefaultWrapper("DEFAULT","Current File",20));		
		classificationSystems.addAll(csm.getTC());
		classificationSystems.addAll(csm.getTL());
		classificationSystems.addAll(csm.getLocalFiles());
		classificationSystems.add(ClassificationSystemManager.newCarTrailerTruckClassifierWrapper());
		final double CAR_MAXDISTANCE_LONGER   = 3.50d; 
		classificationSystems.add(ClassificationSystemManager.newAustroads94WithLongerClass1(CAR_MAXDISTANCE_LONGER));
		classificationSystems.add(ClassificationSystemManager.newLengthEstimationClasses(3.20));
		classificationSystems.add(ClassificationSystemManager.newVirtualWIMCalibration(3.20));
		cbVehicleClassificationSystems.getItems().setAll(classificationSystems);
		// Selecting index 0 triggers the classification-system handler. This happens before the
		// workbench file is selected, so that file is computed with the default system.
		if (classificationSystems.size() > 0) {
			cbVehicleClassificationSystems.getSelectionModel().select(0);
		}
		
		if (selectedFileInWorkbench != null) {
			for (RawFileRecord fn : rawFiles) {
				// Only the first record that matches the workbench file is selected. If none
				// matches, no file is selected.
				if (fn != null && fn.matches(selectedFileInWorkbench)) {
					setSelectedFile(fn);
					break;
				}
			}			
		}
	}

	/**
	 * Reloads the file, reapplies the classification system to each vehicle, counts
	 * the vehicles per channel and class, and refreshes the classification rules table
	 * and the chart with the sums.
	 * 
	 * @param cs
	 * @param file
	 * @throws Exception
	 */
	private void recomputeClassData(ClassificationSystemManager.ClassificationSystemWrapper cs, RawFileRecord file) throws Exception {

		if (cs.vehicleClassSystem == null) {
			return;  //not valid
		}
		
		RawTrafficData rtd = loadRawTrafficData(file, cs.getRegrouper());
		if (rtd == null) {
			return;
		}
		
		// Length-based (TL) systems need a length on every vehicle. When the file's vehicle fields
		// have no length, each vehicle is given an estimated length first, so the rules can still
		// be applied.
		if (cs.WKID != null && cs.WKID.relatesTo() == EnumHeaderRecords.TL && 
				!rtd.header.VV.contains(VehicleFieldsEnum.length)) {
			for (VehicleRec veh : rtd.observations()) {
				/* if the file has no length, the results 
				 * would be misleading and invalid
				 */
				cs.obsClass.reLength(veh);
			}
		}
		/* Count the vehicles per channel */
		Map<Integer,ChannelCountData> channelCounts = new HashMap<Integer,ChannelCountData>();
		for (ChannelData cd : rtd.header.S.getAllChannels()) {
			channelCounts.put(cd.getChannelID(), new ChannelCountData(cs.vehicleClassSystem));
		}
		for (VehicleRec veh: rtd.observations()) {
			/* For each vehicle, determine which class it is in, and compute the stats */
			ChannelCountData channelCount = channelCounts.get(veh.channelID);
			/*
			 * Count the type/class the vehicle already has in the file.
			 */
			try {
				// Classes whose index lies outside the counts array are not counted as existing.
				// The exception is swallowed so that the vehicle is still matched against the new
				// rules below.
				channelCount.counts[veh.getTCValue()].CountExistingVehs++;
			} catch (ArrayIndexOutOfBoundsException e) { 
				// Type Class has not been defined in the original file
			}
			VCRule rule = cs.vehicleClassSystem.getFirstMatch(veh);
			if (rule != null) {
				channelCount.add(rule, veh);
			}
		}
		/* Build the classification rules table using the aggregate */
		classificationSystemRulesTableController.clearSums();
		for (Integer ch : channelCounts.keySet() ) {
			ChannelCountData channelCount = channelCounts.get(ch);
			// For each row, the class ID indexes the counts array and the per-channel counts are
			// summed into that row. This assumes every row ID lies within the counts array built
			// from the same system.
			for (ClassificationSystemRulesTableController.ClassificationRow classRow : classificationSystemRulesTableController.getItems() ) {
				classRow.sum.add(channelCount.counts[classRow.getID()]);
			}
		}
		showClassChart.setShowFileChart(file, rtd.numberOfObservations());
		classificationSystemRulesTableController.refresh();
		clearVehiclesTable();
	}

	/**
	 * Retrieve the Mass Scale Factor from the TextField
	 * 
	 * @return
	 */
	private MassScaleFactor updateMassFactor() {
		this.massFactor.setFrom(this.txtMassFactor);
		return this.massFactor;
	}
	
	/* File Accessors */
	public RawFileRecord getSelectedFile() {
		return (RawFileRecord) this.cbSelectFile.getValue();
	}
	private void setSelectedFile(RawFileRecord rf) {
		this.cbSelectFile.setValue(rf);
		
	}
	/* Classification System Accessors */
	public ClassificationSystemManager.ClassificationSystemWrapper getSelectedClassSystem() {
		return (ClassificationSystemManager.ClassificationSystemWrapper) this.cbVehicleClassificationSystems.getValue();
	}
	
	public void displaySelectedVehicleClass(
			ClassificationSystemRulesTableController.ClassificationRow row,
			RawFileRecord file) throws Exception {
		if (file == null || row == null) {
			return;
		}
		this.lastSelectedClassRow = row;
		colVehInfile.setText("In File [" + file.fileName().toString() + "] Recomputed [" + row.toDisplayClassInfo() + "]");
		colVehComputed.setText("Computed [" + row.toDisplayClassInfo() + "]");
		RawTrafficData rtd = loadRawTrafficData(file,row.system.reGrouping);		
		if (rtd == null) {
			return;
		}
		// The X axis passed here is H. Whether headways are computed depends on what H maps to in
		// getVehicleField.
		computeHeadwaysIfNeeded(IVRDataCode.DimensionInAnalysisEnum.H,null,rtd);	
		/* Apply the selected rule as a filter to the file data. */
		PageVehicleRow page = new PageVehicleRow(super.getEngine().config.screenBehavior.dimensionalAnalysisVehiclesPerPage);
		int vehOrderInFile = 0;
		long prevTime = 0L;
		for (VehicleRec veh: rtd.observations()) {
			// This is a 1-based position over all observations in the file, so it still identifies
			// the vehicle after filtering.
			vehOrderInFile++;
			
			VehicleTableRow vRow = null;
			// An unclassified row has no rules of its own. A vehicle belongs to it when the whole
			// system's first match gives this row's class ID. This relies on getFirstMatch never
			// returning null for these systems, or the next line throws.
			if (row.isUnclassified()) {
				VCRule rule = row.system.getFirstMatch(veh);
				if (rule.vehClassID()==row.vehClass.getID()) {
					vRow = new VehicleTableRow(vehRecTextString,grpRecTextString,tagRecTextString,veh,rule,vehOrderInFile,prevTime);
				}
			} else {
				VCRule rule = row.vehClass.getFirstMatch(veh);
				if (rule != null) {
					vRow = new VehicleTableRow(vehRecTextString,grpRecTextString,tagRecTextString,veh,rule,vehOrderInFile,prevTime);
				}				
			}
			// prevTime is updated for every vehicle, not just the matched ones. Each row therefore
			// sees the time of the vehicle directly before it in the file, not the previous row
			// shown.
			prevTime = veh.getTime();
			if (vRow != null) {
				page.add(vRow);
			}
			// Loading stops as soon as the page is full, so vehicles beyond the first page are
			// never shown.
			if (page.isReady()) {
				break;
			}
		}
		setVehiclesTable(page.selectedVehicles);
	}
	
	/**
	 * Computes the headways when either axis requires them.
	 * 
	 * @param XAxis
	 * @param YAxis
	 * @param rtd
	 * @throws Exception
	 */
	public void computeHeadwaysIfNeeded(
			IVRDataCode.DimensionInAnalysisEnum XAxis, 
			IVRDataCode.DimensionInAnalysisEnum YAxis, RawTrafficData rtd) throws Exception {

		boolean needsHeadway = false;
		if (XAxis.getVehicleField() == VehicleFieldsEnum.headway) {
			needsHeadway = true;
		} else if (YAxis != null && YAxis.getVehicleField() == VehicleFieldsEnum.headway) {
			needsHeadway = true;			
		}
		if (!needsHeadway) {
			return;
		}
		
		ComputeHeadway op = new ComputeHeadway();
		op.operate(rtd);
	}
	
	private boolean displaySelectedTraffic(VehicleTableRow row) {
		new ArrayList<>();
		return false;
	}
	private void clearTrafficDisplay() {
		return;
	}

	/**
	 * Should be called when the final class system is generated, and the table is refreshed.
	 * @param obsClass
	 */
	public void setClassificationSystem(VehicleClassificationSystem obsClass) {
		classificationSystemRulesTableController.setClassificationSystem(obsClass);
		// Setting null here makes a later setSelectedFile of the same file a real change, so the
		// file handler runs again.
		setSelectedFile(null);
		clearVehiclesTable();
		return;
	}

	private void clearVehiclesTable() {
		colVehInfile.setText("In File");
		colVehComputed.setText("Computed");
		bnTagSelectedClass.setDisable(true);
		showClassChart.setClassButtonEnabled(false);
		tbVehicles.getItems().clear();
		vehicleDisplay.clear();
		clearTrafficDisplay();
	}

	private void setVehiclesTable(List<VehicleTableRow> vehicles) {
		// The tag and chart-class buttons are only enabled when the page has at least one vehicle.
		bnTagSelectedClass.setDisable(vehicles.size()==0);
		showClassChart.setClassButtonEnabled(vehicles.size()>0);
		tbVehicles.getItems().setAll(vehicles);
		vehicleDisplay.clear();
		clearTrafficDisplay();
	}
	
	static class SelectedClassificationSystemChangedAction implements EventHandler<ActionEvent>  {
		private GCFileManagerDimensionalAnalysisController parent;
		public SelectedClassificationSystemChangedAction(GCFileManagerDimensionalAnalysisController controller) {
			parent = controller;
		}
		@Override
		public void handle(ActionEvent event) {
			RawFileRecord currentFile = parent.getSelectedFile();
			
			
			@SuppressWarnings("unchecked")
			ChoiceBox<ClassificationSystemManager.ClassificationSystemWrapper> cb = (ChoiceBox<ClassificationSystemManager.ClassificationSystemWrapper>)event.getSource();
			if (cb.getValue() == null) { 
				return;
			}
			// Changing the system clears the selected file, then selects it again. Re-setting the
			// value fires the file handler, which recomputes the class data for the new system.
			parent.setClassificationSystem(cb.getValue().vehicleClassSystem);
			if (currentFile != null) {
				parent.setSelectedFile(currentFile);
			}
		}
	}
	static class SelectedFileChangedAction implements EventHandler<ActionEvent>  {
		private GCFileManagerDimensionalAnalysisController parent;
		private SelectedFileChangedAction(GCFileManagerDimensionalAnalysisController controller) {
			parent = controller;
		}
		@SuppressWarnings("unchecked")
		@Override
		public void handle(ActionEvent event) {
			ChoiceBox<RawFileRecord> cb = (ChoiceBox<RawFileRecord>)event.getSource();
			try {
				ClassificationSystemManager.ClassificationSystemWrapper currentClassificationSystem = parent.getSelectedClassSystem();
				if (currentClassificationSystem != null) {
					// cb.getValue() may be null here, for example after setClassificationSystem.
					// recomputeClassData then returns after loadRawTrafficData yields null.
					parent.recomputeClassData(currentClassificationSystem,cb.getValue());	
				}
			} catch (Exception e) {
				parent.handleError(e);
			}
		}
	}

	static class DoubleClickedVehicle extends MouseDoubleClickHandler<VehicleTableRow> {
		private final GCFileManagerDimensionalAnalysisController parent;
		public DoubleClickedVehicle(TableRow<VehicleTableRow> row,  GCFileManagerDimensionalAnalysisController controller) {
			super(row);
			parent = controller;
		}

		@Override
		public void handleDoubleClick(MouseEvent event) {
		}
		@Override
		public void handleFirstClick(VehicleTableRow item) {
			clickedItem(item);
		}
		
		public void clickedItem(VehicleTableRow item) {
			try {
				parent.vehicleDisplay.clear();
				parent.clearTrafficDisplay();
				boolean didDraw = false;
				// This throws when no file is selected. The exception is caught below and only
				// logged.
				if (parent.getSelectedFile().fileName() != null) {
					didDraw = parent.vehicleDisplay.displayVehicle(item);
				}
				// The traffic view is only updated when the vehicle was actually drawn.
				if (didDraw) {
					parent.displaySelectedTraffic(item);
				}
			} catch (Throwable e) {
				parent.debug(e);
			}			
		}
	}
}
