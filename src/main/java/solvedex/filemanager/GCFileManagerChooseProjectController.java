/*
 * Runs the project-chooser screen: local projects are split between an active table and an other
 * table, a details panel and buttons act on the selected row, a web map plots every project, and a
 * sharing panel lists shared documents. getProjectReceiver resets the receiver and the load-error
 * counter and returns the receiver as a predicate. Each project passed to its test lands in a
 * table, and its close sorts the tables, restores the selection, reindexes text search and redraws
 * the map. Selection from a table, the sharing panel or a map click ends in setSelected. That
 * stores the row the Open and Completed buttons read.
 */
package solvedex.filemanager;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.DocumentWrapper;
import solvedex.domod.SolveDexProject;
import solvedex.domod.WKProjectStatusEnum;
import solvedex.filemanager.newproject.crmsurveydata.Main;
import solvedex.gcfreader.Nullifier;
import solvedex.gcfreader.exports.GeoJsonFeatureCollectionPrinter;
import solvedex.project.PsProjectCountData;
import solvedex.project.PsProjectDownloads;
import solvedex.project.PsProjectFileTags;
import solvedex.project.PsProjectReports;
import solvedex.project.PsProjectUnboundFiles;
import solvedex.project.PsScenes;
import solvedex.project.PsSingleProject;
import solvedex.project.PsTimeframes;
import solvedex.psusers.io.GCFMProjectDB;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.ComboBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.input.DragEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.web.WebEvent;
import javafx.scene.web.WebView;

public class GCFileManagerChooseProjectController extends GCFileManagerAbstractController {
	@FXML
	protected TableView<ProjectsTableRowWrapper> tbActiveProjects;
	@FXML
	protected TableView<ProjectsTableRowWrapper> tbOtherProjects;

	@FXML
	protected TableColumn<ProjectsTableRowWrapper, Long> colActiveID;
	@FXML
	protected TableColumn<ProjectsTableRowWrapper, String> colActiveName;
	@FXML
	protected TableColumn<ProjectsTableRowWrapper, String> colActiveWizardName;
	@FXML
	protected TableColumn<ProjectsTableRowWrapper, String> colActiveMyProjectID;
	@FXML
	protected TableColumn<ProjectsTableRowWrapper, String> colActiveDescription;
	@FXML
	protected TableColumn<ProjectsTableRowWrapper, String> colActiveClientProjectID;
	@FXML
	protected TableColumn<ProjectsTableRowWrapper, String> colActiveClientName;
	@FXML
	protected TableColumn<ProjectsTableRowWrapper, String> colActiveLastUpdate;
	@FXML
	protected TableColumn<ProjectsTableRowWrapper, Integer> colActiveFileCount;
	@FXML
	protected TableColumn<ProjectsTableRowWrapper, Long> colActiveFileSize;
	@FXML
	protected TableColumn<ProjectsTableRowWrapper, WKProjectStatusEnum> colActiveStatus;
	@FXML
	protected TableColumn<ProjectsTableRowWrapper, String> colActiveCoordinate;

	@FXML
	protected TableColumn<ProjectsTableRowWrapper, Long> colOtherID;
	@FXML
	protected TableColumn<ProjectsTableRowWrapper, String> colOtherName;
	@FXML
	protected TableColumn<ProjectsTableRowWrapper, String> colOtherWizardName;
	@FXML
	protected TableColumn<ProjectsTableRowWrapper, String> colOtherMyProjectID;
	@FXML
	protected TableColumn<ProjectsTableRowWrapper, String> colOtherDescription;
	@FXML
	protected TableColumn<ProjectsTableRowWrapper, String> colOtherClientProjectID;
	@FXML
	protected TableColumn<ProjectsTableRowWrapper, String> colOtherClientName;
	@FXML
	protected TableColumn<ProjectsTableRowWrapper, String> colOtherLastUpdate;
	@FXML
	protected TableColumn<ProjectsTableRowWrapper, Integer> colOtherFileCount;
	@FXML
	protected TableColumn<ProjectsTableRowWrapper, Long> colOtherFileSize;
	@FXML
	protected TableColumn<ProjectsTableRowWrapper, WKProjectStatusEnum> colOtherStatus;
	@FXML
	protected TableColumn<ProjectsTableRowWrapper, String> colOtherCoordinate;

	@FXML
	private SharingController sharingController;

	@FXML
	private Label lblActivePlaceholder;

	@FXML
	private Label lblOtherPlaceholder;

	@FXML
	protected Button btnCancel;

	@FXML
	protected Label lbProjectID;
	@FXML
	protected Label lbProjectName;
	@FXML
	protected Label lbProjectDescription;
	@FXML
	protected Label lbClientName;
	@FXML
	protected Label lbProjectStatus;
	@FXML
	private Button btnOpen;
	@FXML
	private Button btnSetStatusCompleted;

	@FXML
	private WebView mapWebView;
	private UserClickedMapProject alertMapHandler;

	private ProjectReceiverImpl receiver;
	private HandleCommitProjectsStatus handleProjectStatus;

	/**
	 * Runs after FXML injection, so the receiver built here can bind its lists to both tables.
	 * Each PropertyValueFactory name must match a getter or property on ProjectsTableRowWrapper,
	 * for example "projectID" resolving to getProjectID. A misspelt name leaves the column empty
	 * instead of failing.
	 */
	@FXML
	private void initialize() {
		receiver = new ProjectReceiverImpl(this);
		// One status handler instance serves both status columns and the Completed button, so all
		// three paths store a status the same way.
		handleProjectStatus = new HandleCommitProjectsStatus(this);
		tbActiveProjects.setEditable(true);
		tbOtherProjects.setEditable(false);

		colActiveID.setCellValueFactory(new PropertyValueFactory<>("projectID"));
		colActiveMyProjectID.setCellValueFactory(new PropertyValueFactory<>("myProjectID"));
		colActiveMyProjectID.setCellFactory(TextFieldTableCell.forTableColumn());
		colActiveMyProjectID.setOnEditCommit(new HandleCommitProjectsMyProjectID(this));

		colActiveClientProjectID.setCellValueFactory(new PropertyValueFactory<>("clientProjectID"));
		colActiveClientName.setCellValueFactory(new PropertyValueFactory<>("clientName"));
		colActiveClientName.setCellFactory(TextFieldTableCell.forTableColumn());
		colActiveClientName.setOnEditCommit(new HandleCommitProjectsClientName(this));

		colActiveName.setCellValueFactory(new PropertyValueFactory<>("projectName"));
		colActiveName.setCellFactory(TextFieldTableCell.forTableColumn());
		colActiveName.setOnEditCommit(new HandleCommitProjectsProjectName(this));

		colActiveWizardName.setCellValueFactory(new PropertyValueFactory<>("wizardName"));
		colActiveDescription.setCellValueFactory(new PropertyValueFactory<>("projectDescription"));
		colActiveLastUpdate.setCellValueFactory(new PropertyValueFactory<>("lastUpdate"));
		colActiveFileCount.setCellValueFactory(new PropertyValueFactory<>("numberOfFiles"));
		colActiveFileSize.setCellValueFactory(new PropertyValueFactory<>("sizeOfFiles"));

		colActiveStatus.setCellValueFactory(new PropertyValueFactory<>("status"));
		// The combo box offers every WKProjectStatusEnum constant, and the chosen one reaches
		// HandleCommitProjectsStatus on commit.
		colActiveStatus.setCellFactory(ComboBoxTableCell.forTableColumn(WKProjectStatusEnum.values()));
		colActiveStatus.setOnEditCommit(handleProjectStatus);

		colActiveCoordinate.setCellValueFactory(new PropertyValueFactory<>("coordinate"));

		colOtherID.setCellValueFactory(new PropertyValueFactory<>("projectID"));
		colOtherMyProjectID.setCellValueFactory(new PropertyValueFactory<>("myProjectID"));
		colOtherMyProjectID.setCellFactory(TextFieldTableCell.forTableColumn());
		colOtherMyProjectID.setOnEditCommit(new HandleCommitProjectsMyProjectID(this));

		colOtherClientProjectID.setCellValueFactory(new PropertyValueFactory<>("clientProjectID"));
		colOtherClientName.setCellValueFactory(new PropertyValueFactory<>("clientName"));
		colOtherClientName.setCellFactory(TextFieldTableCell.forTableColumn());
		colOtherClientName.setOnEditCommit(new HandleCommitProjectsClientName(this));

		colOtherName.setCellValueFactory(new PropertyValueFactory<>("projectName"));
		colOtherName.setCellFactory(TextFieldTableCell.forTableColumn());
		colOtherName.setOnEditCommit(new HandleCommitProjectsProjectName(this));

		colOtherWizardName.setCellValueFactory(new PropertyValueFactory<>("wizardName"));
		colOtherDescription.setCellValueFactory(new PropertyValueFactory<>("projectDescription"));
		colOtherLastUpdate.setCellValueFactory(new PropertyValueFactory<>("lastUpdate"));
		colOtherFileCount.setCellValueFactory(new PropertyValueFactory<>("numberOfFiles"));
		colOtherFileSize.setCellValueFactory(new PropertyValueFactory<>("sizeOfFiles"));

		colOtherStatus.setCellValueFactory(new PropertyValueFactory<>("status"));
		colOtherStatus.setCellFactory(ComboBoxTableCell.forTableColumn(WKProjectStatusEnum.values()));
		colOtherStatus.setOnEditCommit(handleProjectStatus);

		colOtherCoordinate.setCellValueFactory(new PropertyValueFactory<>("coordinate"));

		// A single listener watches both tables, so a selection in either one drives the same
		// details panel.
		SelectProjectListener spl = new SelectProjectListener(this);
		tbActiveProjects.getSelectionModel().selectedItemProperty().addListener(spl);
		tbOtherProjects.getSelectionModel().selectedItemProperty().addListener(spl);

		// Both action buttons stay hidden until setSelected shows them for a chosen row.
		btnOpen.setVisible(false);
		btnSetStatusCompleted.setVisible(false);

		// The map page talks back through JavaScript alert calls, which this handler receives and
		// parses.
		alertMapHandler = new UserClickedMapProject(this);
		mapWebView.getEngine().setOnAlert(alertMapHandler);
	}

	private void setNumberProjectsFound(int totalProjects, int totalFiles) {
		if (totalProjects < 0) {
			return;
		}
	}

	/**
	 * Must run after initialize, since it reuses the receiver built there. It clears the tables
	 * and the load-error counter and remembers the current project's ID, or 0 when there is none,
	 * so the receiver can reselect that project. Sign-in failure or any failure in sharing setup
	 * is shown in the sharing panel, yet the receiver is still returned, so local projects can
	 * load while signed out.
	 */
	public Predicate<PsSingleProject> getProjectReceiver(GCFileManagerCurrentProject currentProject,
			boolean addCancelButton, BiConsumer<DocumentWrapper, SharingClient> onUserRequestedProject,
			boolean showButtonbar) throws Exception {
		btnCancel.setVisible(addCancelButton);
		receiver.clear();
		onLoadError.clear();
		receiver.currentProjectID = currentProject == null ? 0l : currentProject.getID();
		boolean closeAfterSelect = false;
		try {
			super.getEngine().gcSignIn.assertSignedIn();
			sharingController.init(
					super.getGCFileManager().newSharingClient(SharedDocFormat.gcfreaderproject),
					SharedDocFormat.gcfreaderproject,
					new UserClickedSharingProject(this),
					onUserRequestedProject,
					showButtonbar,
					closeAfterSelect
			);

		} catch (Exception exProbablyNotSignedIn) {
			sharingController.error(exProbablyNotSignedIn);
		}

		return receiver;
	}

	/**
	 * Turns a document picked in the sharing panel into a table row wrapper and selects it. That
	 * wrapper appears in neither table.
	 */
	static class UserClickedSharingProject implements BiConsumer<DocumentWrapper, SharingClient> {
		private GCFileManagerChooseProjectController parent;

		private UserClickedSharingProject(GCFileManagerChooseProjectController c) {
			super();
			parent = c;
		}

		@Override
		public void accept(DocumentWrapper document, SharingClient client) {
			// A document ID that is not a number makes the constructor throw
			// NumberFormatException, which propagates out of accept.
			PsSingleProject p = new PsSingleProjectFromShareDocWrapperImpl(document, client);
			ProjectsTableRowWrapper project = new ProjectsTableRowWrapper(p);
			parent.setSelected(project);
		}

	}

	/**
	 * Adapts a shared document to PsSingleProject. Only info() carries data; every other accessor
	 * returns null or zero, and delete does nothing. btnChooseOnClick recognises this type with
	 * instanceof and downloads the project instead of opening it locally.
	 */
	static class PsSingleProjectFromShareDocWrapperImpl implements PsSingleProject {

		final DocumentWrapper doc;
		final SharingClient client;
		final SolveDexProject project;

		private PsSingleProjectFromShareDocWrapperImpl(DocumentWrapper document, SharingClient sharing) {
			super();
			this.doc = document;
			this.client = sharing;
			// The document ID is parsed as a long and becomes the project ID. Created time, title,
			// description and coordinate are then copied from the document.
			long ID = Long.parseLong(document.getID());
			project = new SolveDexProject(ID, null);
			project.timing.setCreated(document.getCreatedTime());
			project.setName(document.getTitle());
			project.setDescription(document.getDescription());
			project.coordinate.setFrom(document.getCoordinate());
			project.setStatus(3);
		}

		@Override
		public long getLastUpdate() {
			return 0;
		}

		@Override
		public SolveDexProject info() {
			return project;
		}

		@Override
		public PsProjectCountData counts() {
			return null;
		}

		@Override
		public PsProjectFileTags tags() {
			return null;
		}

		@Override
		public PsTimeframes timeframes() {
			return null;
		}

		@Override
		public PsProjectUnboundFiles unbound() {
			return null;
		}

		@Override
		public PsProjectReports reports() {
			return null;
		}

		@Override
		public PsProjectDownloads downloads() {
			return null;
		}

		@Override
		public PsScenes scenes() {
			return null;
		}

		@Override
		public GCFMProjectDB dbfile() {
			return null;
		}

		@Override
		public void delete() {
		}

	}

	/**
	 * Collects failures reported while projects load. close uses the count and last message to
	 * fill the active table's placeholder.
	 */
	private final OnProjectLoadError onLoadError = new OnProjectLoadError();

	protected BiConsumer<Long, Exception> getProjectReceiverOnError() {
		return onLoadError;
	}

	/**
	 * Counts errors and keeps only the most recent exception. clear resets both, and
	 * getProjectReceiver calls it before each load.
	 */
	static class OnProjectLoadError implements BiConsumer<Long, Exception> {
		public int errors;
		private Exception lastError;

		@Override
		public void accept(Long id, Exception ex) {
			this.errors++;
			this.lastError = ex;
		}

		public void clear() {
			this.errors = 0;
			this.lastError = null;
		}
	}

	/**
	 * Fills both tables. Each tested project is added to allProjects and to either the active or
	 * the other list, and the file total grows. close then finishes the load. setProjects shows
	 * the full sequence: clear, test each project, close.
	 */
	public static class ProjectReceiverImpl implements Predicate<PsSingleProject>, AutoCloseable {

		private final GCFileManagerChooseProjectController parent;

		/**
		 * GC project ID of the project to reselect after loading; 0 when getProjectReceiver had no
		 * current project.
		 */
		private long currentProjectID;

		private final ObservableList<ProjectsTableRowWrapper> activeProjects;
		private final ObservableList<ProjectsTableRowWrapper> otherProjects;

		/**
		 * Holds every row from both tables, used for the search index, the map and lookup by ID in
		 * selectProjectInTable.
		 */
		private final ArrayList<ProjectsTableRowWrapper> allProjects = new ArrayList<>();
		private ProjectsTableRowWrapper selectedProject;

		private int totalFiles = 0;

		ProjectReceiverImpl(GCFileManagerChooseProjectController controller) {
			this.parent = controller;
			this.activeProjects = FXCollections.observableArrayList();
			this.otherProjects = FXCollections.observableArrayList();
			parent.tbActiveProjects.setItems(activeProjects);
			parent.tbOtherProjects.setItems(otherProjects);
		}

		/**
		 * Always returns true. Routing depends on info().isActive(), and a project whose GC
		 * project ID equals currentProjectID becomes selectedProject.
		 */
		@Override
		public boolean test(PsSingleProject p) {
			ProjectsTableRowWrapper proj = new ProjectsTableRowWrapper(p);
			allProjects.add(proj);
			if (p.info().isActive()) {
				activeProjects.add(proj);
			} else {
				otherProjects.add(proj);
			}
			totalFiles += proj.getNumberOfFiles();
			parent.setNumberProjectsFound(allProjects.size(), totalFiles);
			if (p.info().getGCProjectID() == currentProjectID) {
				selectedProject = proj;
			}
			return true;

		}

		private void setProjects(List<PsSingleProject> projects) throws Exception {
			clear();
			for (PsSingleProject p : projects) {
				test(p);
			}
			close();
		}

		/**
		 * Empties the two table lists and allProjects only; selectedProject and totalFiles keep
		 * their values.
		 */
		public void clear() {
			activeProjects.clear();
			otherProjects.clear();
			allProjects.clear();
		}

		/**
		 * Selects the remembered project in both tables, then sorts each list newest first. It
		 * rebuilds the text index and map from allProjects. If no project is active and at least
		 * one load error was recorded, the active placeholder shows the last error's message.
		 */
		@Override
		public void close() {
			if (selectedProject != null) {
				parent.tbActiveProjects.getSelectionModel().select(selectedProject);
				parent.tbOtherProjects.getSelectionModel().select(selectedProject);
			}
			NaturalSortForProjectList sorter = new NaturalSortForProjectList();
			Collections.sort(activeProjects, sorter);
			Collections.sort(otherProjects, sorter);
			parent.rebuildIndexesAndMap(allProjects);
			parent.setNumberProjectsFound(-1, -1);
			if (activeProjects.size() == 0 && parent.onLoadError.errors > 0) {
				parent.lblActivePlaceholder
						.setText("No active projects. Last error was\n" + parent.onLoadError.lastError.getMessage());
			}
			parent.lblOtherPlaceholder.setText(null);
		}


	}

	/**
	 * Linear search of allProjects for the first row with this ID, which is then selected in both
	 * tables. An unknown ID changes nothing.
	 */
	private void selectProjectInTable(long projectID) {
		for (ProjectsTableRowWrapper ptW : receiver.allProjects) {
			if (ptW.getProjectID() == projectID) {
				tbActiveProjects.getSelectionModel().select(ptW);
				tbOtherProjects.getSelectionModel().select(ptW);
				break;
			}
		}

	}

	/**
	 * Two separate try blocks let a search-index failure still produce the map, and either failure
	 * only reaches debug. The map is built by writing GeoJSON to the configured file and turning
	 * it into HTML through the mapper. That HTML is written to a file, and the web view loads it
	 * by file URL.
	 */
	private void rebuildIndexesAndMap(List<ProjectsTableRowWrapper> projects) {
		ArrayList<PsSingleProject> projs = new ArrayList<>();
		try {
			for (ProjectsTableRowWrapper p : projects) {
				projs.add(p.getPs());
			}
			super.getGCFileManager().getProjectTextSearch().reindexAllProjects(projs);
		} catch (Exception e) {
			super.debug(e);
		}
		// Build HTML map and show it
		try {
			File geoJson = super.getEngine().config.getProjectsGeoJsonFile();
			// False is passed as addPointsWithNoCoordinate to the GeoJSON printer.
			printAllProjectsGeoJson(projects, geoJson, false);

			String mapData = super.getGCFileManager().getMapperWrapper().printMapForAllProjects(geoJson);
			File tempFile = super.getEngine().config.getProjectsHTMLFile();
			CopyUtils.copyStringToFile(mapData, tempFile);
			String url = tempFile.toURI().toURL().toString();
			mapWebView.getEngine().load(url);
		} catch (Exception e) {
			super.debug(e);
		}
	}


	/**
	 * Writes one feature per project, keyed by its project ID as a string, with its coordinate
	 * object and property map. The finally block closes the writer even if a feature fails.
	 */
	private void printAllProjectsGeoJson(Iterable<ProjectsTableRowWrapper> projects, File toFile, boolean addPointsWithNoCoordinate)
			throws IOException {
		GeoJsonFeatureCollectionPrinter writer = new GeoJsonFeatureCollectionPrinter(toFile, addPointsWithNoCoordinate);
		try {
			for (ProjectsTableRowWrapper project : projects) {
				writer.printFeature(Long.toString(project.getProjectID()), project.getCoordinateObject(), toProjectProps(project));
			}
		} finally {
			writer.close();
		}
	}

	/**
	 * These keys become each feature's properties. Renaming one changes the GeoJSON the map HTML
	 * is built from.
	 */
	private Map<String, Object> toProjectProps(ProjectsTableRowWrapper project) {
		HashMap<String, Object> result = new HashMap<>();
		result.put("name", project.getProjectName());
		result.put("description", project.getProjectDescription());
		result.put("myprojectid", project.getMyProjectID());
		result.put("status", project.getStatus().name());
		result.put("clientemail", project.getClientEmail());
		result.put("clientname", project.getClientName());
		result.put("clientprojectid", project.getClientProjectID());
		return result;
	}


	/**
	 * Orders by last update time descending, then by project ID descending. For example, updates
	 * 200 and 100 put the 200 row first; two rows both at 100 with IDs 5 and 7 put ID 7 first.
	 */
	static class NaturalSortForProjectList implements Comparator<ProjectsTableRowWrapper> {

		@Override
		public int compare(ProjectsTableRowWrapper first, ProjectsTableRowWrapper second) {
			// newest first
			int result = Long.compare(second.getLastUpdateTime(), first.getLastUpdateTime());
			if (result == 0) {
				return Long.compare(second.getProjectID(), first.getProjectID());
			}
			return result;

		}
	}

	static class SelectProjectListener implements ChangeListener<ProjectsTableRowWrapper> {

		private final GCFileManagerChooseProjectController parent;

		SelectProjectListener(GCFileManagerChooseProjectController controller) {
			this.parent = controller;
		}

		@Override
		public void changed(ObservableValue<? extends ProjectsTableRowWrapper> observable,
				ProjectsTableRowWrapper oldValue, ProjectsTableRowWrapper newValue) {
			// A null new value means the table's selection was cleared, so the details panel and
			// buttons are reset.
			if (newValue == null) {
				parent.clearSelected();
				return;
			}
			parent.setSelected(newValue);
		}

	}

	/**
	 * Records the row as the receiver's selection and fills the detail labels. Open is always
	 * shown. Set Completed is shown only when the status is active.
	 */
	private void setSelected(ProjectsTableRowWrapper project) {
		receiver.selectedProject = project;
		lbProjectID.setText(Long.toString(project.getProjectID()));
		lbProjectName.setText(project.getProjectName());
		lbProjectDescription.setText(project.getProjectDescription());
		lbClientName.setText(project.getClientName());
		lbProjectStatus.setText(project.getStatus().name());

		btnOpen.setVisible(true);
		btnSetStatusCompleted.setVisible(project.getStatus() == WKProjectStatusEnum.active);
	}

	private void clearSelected() {
		receiver.selectedProject = null;
		lbProjectID.setText(null);
		lbProjectName.setText(null);
		lbProjectDescription.setText(null);
		lbClientName.setText(null);
		lbProjectStatus.setText(null);

		btnOpen.setVisible(false);
		btnSetStatusCompleted.setVisible(false);
	}

	/**
	 * OK button clicked. Double-clicking the table rows calls this too.
	 * 
	 * Open project and show details.
	 * 
	 * @param evt the event for OK
	 */
	@FXML
	protected void btnChooseOnClick(ActionEvent evt) {
		// Nothing happens without a selection. A shared-document project is downloaded through
		// Main.execNoStopping with the script editor's feedback and progress callbacks, and a null
		// result stops before the workbench opens. A local project becomes the current project
		// directly.
		if (receiver.selectedProject == null) {
			return;
		}
		try {
			PsSingleProject ps = receiver.selectedProject.getPs();
			if (ps instanceof PsSingleProjectFromShareDocWrapperImpl) {
				long projectID = ps.info().getGCProjectID();
				java.util.function.Predicate<Object> consumer = super.getGCFileManager().getScriptEditorCallback().getFeedback();
				DoublePredicate progress = super.getGCFileManager().getScriptEditorCallback().getProgress();
				PsSingleProject psDownloaded = Main.execNoStopping(super.getGCFileManager(), projectID, consumer, progress);
				if (psDownloaded == null) {
					return;
				}
			} else {
				super.getGCFileManager().setCurrentProject(ps, true, true);
			}
			super.getGCFileManager().showFileWorkbench(true);
		} catch (Exception e) {
			super.handleError(e);
		}
	}

	/**
	 * Sets selected project to completed.
	 * 
	 * @param evt the button event
	 */
	@FXML
	protected void btnSetStatusCompletedOnClick(ActionEvent evt) {
		if (receiver.selectedProject == null) {
			return;
		}
		// Goes through the shared status handler, which stores completed and saves the project
		// through the engine.
		handleProjectStatus.setCompleted(receiver.selectedProject.getPs().info());
	}

	@FXML
	protected void btnNewOnClick(ActionEvent evt) throws Exception {
		NewProjectWizardEnum.blank.create(super.getGCFileManager()).show(false);
	}

	@FXML
	protected void btnCancelOnClick(ActionEvent evt) throws Exception {
		super.getGCFileManager().showFileWorkbench(false);
	}

	/**
	 * Accepting a transfer mode while files are dragged over is what lets JavaFX deliver the drop
	 * to handleDropped.
	 */
	@FXML
	private void handleDragOver(DragEvent evt) {
		if (evt.getDragboard().hasFiles()) {
			evt.acceptTransferModes(TransferMode.ANY);
		}
	}

	/**
	 * Returns a supplier that always answers the given value.
	 */
	public static Supplier<Boolean> newAskToOverride(boolean result) {
		return new AskToOverride(result);
	}

	static class AskToOverride implements Supplier<Boolean> {

		private final boolean result;

		AskToOverride(boolean value) {
			result = value;
		}

		@Override
		public Boolean get() {
			return result;
		}
	}

	/**
	 * Imports each dropped file whose lowercased name matches GCPFilename. parse runs before
	 * importGCP, so a name that fails to parse skips that file's import and reports the error
	 * while the other files continue. The override question is answered yes. If at least one
	 * import succeeded, all projects are reloaded from the engine through setProjects.
	 */
	@FXML
	private void handleDropped(DragEvent evt) {
		if (evt.getDragboard().getFiles().size() == 0) {
			return;
		}
		boolean doReload = false;
		for (File localGCP : evt.getDragboard().getFiles()) {
			String fileName = localGCP.getName().toLowerCase();
			if (GCPFilename.match(fileName)) {

				try {
					GCPFilename.parse(fileName);
					super.getGCFileManager().projectIO.importGCP(localGCP, new AskToOverride(true));
					doReload = true;
				} catch (Exception ex) {
					super.handleError(ex);
				}

			}
		}
		evt.getDragboard().clear();

		if (!doReload) {
			return;
		}
		try {
			receiver.setProjects(super.getEngine().projects.getAll());
		} catch (Exception ex) {
			super.handleError(ex);
		}
	}

	/**
	 * Shared commit logic for text columns: find the edited row by its index in the table's items,
	 * pass the new text through Nullifier.nullify, and let the subclass write it into the project
	 * info. Then save through editProject and refresh the details panel. handle is final, so
	 * subclasses supply only applyValue.
	 */
	abstract static class AbstractHandleStringCommitProjects
			implements EventHandler<TableColumn.CellEditEvent<ProjectsTableRowWrapper, String>> {

		private final GCFileManagerChooseProjectController save;

		AbstractHandleStringCommitProjects(GCFileManagerChooseProjectController s) {
			this.save = s;
		}

		@Override
		public final void handle(TableColumn.CellEditEvent<ProjectsTableRowWrapper, String> event) {
			// Consuming the event keeps other handlers on this edit from running after the value
			// is handled here.
			event.consume();
			ProjectsTableRowWrapper row = event.getTableView().getItems().get(event.getTablePosition().getRow());
			String newValue = Nullifier.nullify(event.getNewValue());

			applyValue(newValue, row.getPs().info());
			try {
				save.getEngine().editProject(row.getPs().info());
				save.setSelected(row);
			} catch (Exception ex) {
				save.handleError(ex);
			}
		}

		protected abstract void applyValue(String newValue, SolveDexProject target);

	}

	static class HandleCommitProjectsClientName extends AbstractHandleStringCommitProjects {

		HandleCommitProjectsClientName(GCFileManagerChooseProjectController s) {
			super(s);
		}

		@Override
		public void applyValue(String newValue, SolveDexProject target) {
			target.client.setName(newValue);
		}

	}

	static class HandleCommitProjectsProjectName extends AbstractHandleStringCommitProjects {

		HandleCommitProjectsProjectName(GCFileManagerChooseProjectController s) {
			super(s);
		}

		@Override
		public void applyValue(String newValue, SolveDexProject target) {
			target.setName(newValue);
		}

	}

	static class HandleCommitProjectsMyProjectID extends AbstractHandleStringCommitProjects {

		HandleCommitProjectsMyProjectID(GCFileManagerChooseProjectController s) {
			super(s);
		}

		@Override
		public void applyValue(String newValue, SolveDexProject target) {
			// Writes the edited value into the supplier's projectID field of the project info.
			target.supplier.projectID = newValue;
		}

	}

	/**
	 * Turns a chosen status into WKProjectStatusEnum via fromName and stores its ordinal on the
	 * project, then saves through editProject. A null from fromName leaves the status unchanged
	 * but still saves. Because the ordinal is stored, reordering the enum constants changes which
	 * status a stored number means.
	 */
	static class HandleCommitProjectsStatus
			implements EventHandler<TableColumn.CellEditEvent<ProjectsTableRowWrapper, WKProjectStatusEnum>> {

		private final GCFileManagerChooseProjectController save;

		HandleCommitProjectsStatus(GCFileManagerChooseProjectController s) {
			this.save = s;
		}

		@Override
		public final void handle(TableColumn.CellEditEvent<ProjectsTableRowWrapper, WKProjectStatusEnum> event) {
			ProjectsTableRowWrapper row = event.getTableView().getItems().get(event.getTablePosition().getRow());
			String newValue = Nullifier.nullify(event.getNewValue());
			setValue(newValue, row.getPs().info());
		}

		protected void setValue(String newValue, SolveDexProject target) {
			applyValue(WKProjectStatusEnum.fromName(newValue), target);
			try {
				save.getEngine().editProject(target);
			} catch (Exception ex) {
				save.handleError(ex);
			}
		}


		/**
		 * Used by the Completed button; it reuses the name-based path so the button and the combo
		 * box store status the same way.
		 */
		public void setCompleted(SolveDexProject target) {
			setValue(WKProjectStatusEnum.completed.name(), target);
		}

		public void applyValue(WKProjectStatusEnum newValue, SolveDexProject target) {
			if (newValue != null) {
				target.setStatus(newValue.ordinal());
			}
		}

	}

	/**
	 * Opens the project of a double-clicked table row.
	 */
	static class DoubleClickedProjectFile extends MouseDoubleClickHandler<ProjectsTableRowWrapper> {
		/**
		 * The controller whose selection and open action a double click triggers.
		 */
		private final GCFileManagerChooseProjectController parent;

		private DoubleClickedProjectFile(TableRow<ProjectsTableRowWrapper> row,
				GCFileManagerChooseProjectController controller) {
			super(row);
			this.parent = controller;
		}

		@Override
		public void handleDoubleClick(javafx.scene.input.MouseEvent event) {
			// Selects the clicked row first, because btnChooseOnClick acts on the receiver's
			// selection. The event argument is null since the handler does not read it.
			parent.setSelected(this.getItem());
			parent.btnChooseOnClick(null);
		}
	}

	static
	class UserClickedMapProject implements EventHandler<WebEvent<String>> {

		final GCFileManagerChooseProjectController parent;

		 /**
		  * Turns JavaScript on in the map's web engine; without it, the page's alert messages
		  * would never reach handle.
		  */
		 UserClickedMapProject(GCFileManagerChooseProjectController controller) {
			this.parent = controller;
			parent.mapWebView.getEngine().setJavaScriptEnabled(true);
		}

		@Override
		public void handle(WebEvent<String> event) {
			// The alert text is parsed by the map protocol. A clickedstation message carries a
			// project ID in params, which selects that row in the tables. Null text, unparsed
			// messages and non-numeric IDs are all dropped without effect.
			String msg = event.getData();
			if (msg == null) {
				return;
			}
			MapProtocolHandler.MapProtocolMessage message = null;
			try {
				message = parent.getGCFileManager().mapProtocol.parse(msg);
				if (message == null) {
					return;
				}
				if (message.command == MapProtocolHandler.MapCommandEnum.clickedstation) {
					parent.selectProjectInTable(Long.parseLong(message.params));
				}
			} catch (Exception e) {
				// malformed map messages are ignored
			}
		}

	}

}
