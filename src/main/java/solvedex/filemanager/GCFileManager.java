/*
 * Serves as the JavaFX application and central hub of the file manager. main prepares static file
 * resources and cobranding, then launches the app. init runs before any window exists and reports
 * progress to the preloader: it builds the OS-specific file system, the config-backed engine and
 * language resources, then picks a project to open (a GCP file from the command line, a newly
 * created example project, or the last one in history). start loads every FXML screen, menus,
 * plugins and report entries, then shows either the workbench or the project chooser. Most later
 * screen changes go through _showScreen, and project or file changes go through UIState and then
 * reloadFiles; controller_Main stays null until start loads the main FXML, so several handlers
 * check it first.
 */
package solvedex.filemanager;

import com.vaultagemedia.io.UnzipperFactory;

import solvedex.domod.AsciiIcons;
import solvedex.domod.DocumentWrapper;
import solvedex.domod.MoveDirectory;
import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.domod.WKProjectStatusEnum;
import solvedex.filemanager.countbooks.plugin.CountBooksPlugin;
import solvedex.filemanager.countbooks.quickreports.QuickReport;
import solvedex.filemanager.dialogs.Dialog;
import solvedex.filemanager.importdata.FileImportHelper;
import solvedex.filemanager.newproject.NewProjectWizard;
import solvedex.filemanager.odb.ODDatabase;
import solvedex.filemanager.plugins.GCFileManagerPlugin;
import solvedex.filemanager.plugins.PluginProjectProperty;
import solvedex.filemanager.scripts.GCFMExecutable;
import solvedex.filemanager.scripts.GCFMScriptInterpreter;
import solvedex.filemanager.surveys.rr3.RoadRunner3DownloadController;
import solvedex.filemanager.surveys.rr3.RoadRunner3SetupController;
import solvedex.filemanager.uiactions.tagfile;
import solvedex.gcfreader.GCFProjectSearch;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.GCFReaderApplicationUser;
import solvedex.gcfreader.GCFReaderApplicationUserExperienceLevelEnum;
import solvedex.gcfreader.GCFReaderConfiguration;
import solvedex.gcfreader.KeyProjectFiles;
import solvedex.gcfreader.Nullifier;
import solvedex.gcfreader.config.ConfigurableItems;
import solvedex.gcfreader.config.GC_Traffic_Config;
import solvedex.gcfreader.config.MicroStatsReportConfig;
import solvedex.gcfreader.config.ProjectMacrosConfig;
import solvedex.gcfreader.config.QuickReportDefinition;
import solvedex.gcfreader.config.WebLocalFiles;
import solvedex.gcfreader.textsearch.SimpleTextSearchDB;
import solvedex.gcfselectors.GCFileSelector;
import solvedex.gcfuri.protocol.GCFDomain;
import solvedex.project.PsSingleProject;
import solvedex.project.RawTrafficDataHeaderReceiver;
import solvedex.scenes.ComponentScene;
import solvedex.security.GCCredentials;
import solvedex.servlet.gcfilemanager.domod.SharedDoc;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.Timeframe;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Menu;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

public class GCFileManager extends Application {

	public static final GCFM_VERSION VERSION = new GCFM_VERSION();
	/**
	 * Assigned in main before launch; getUserAgent, start, _showScreen and AfterSignIn read it
	 * without a null check, so it must exist before any of them run.
	 */
	public static GCFM_Cobranding COBRANDING;

	public GCFReaderApplication engine;

	public ODDatabase odDatabase;
	
	/**
	 * Decides whether the workbench pops up first-use setup: yes when the debug flag forces it,
	 * when the credentials manager has no GC credentials, or when Nullifier.nullify turns the
	 * credential ID into null.
	 */
	private boolean showFirstRunOptions() {
		if (engine.config.debug.showFirstRunOptions) return true;
		GCCredentials gc = engine.getCredentialsManager().getGCCredentials();
		if (gc == null) return true;
		return Nullifier.nullify(gc.getId()) == null;
	}

	public final PluginManager pluginManager = new PluginManager(this);
	protected FilesTableSparklinesMaker sparkLinesMaker;
	public GCFileManagerMessageLog messageLog;
	public final GCFMScriptInterpreter scriptRunner = new GCFMScriptInterpreter(this);
	public GCFileManagerFileSystem fs;
	public MachineCodeAccess machineCodeAccess;
	/**
	 * Created in the constructor, before init runs, because init already calls setCurrentProject,
	 * which goes through UIState.
	 */
	private final UIState uiState;
	private final SimpleMapWriterWrapper mapper;
	public final UserInteraction popup;
	public final PopupWindowManager popupWindows;
	/**
	 * When the flag is set, the converter is told to wait for the "ready_to_print" script status;
	 * otherwise it gets null and no such flag.
	 */
	public HTML2PDF newHTML2PDF(boolean useScriptStatusFlag) throws Exception {
		return new HTML2PDF(this.fs, useScriptStatusFlag ? "ready_to_print" : null);
	}

	public SimpleMapWriterWrapper getMapperWrapper() { return this.mapper; }

	public UIState getUIState() {
		return this.uiState;
	}

	/**
	 * Messages are dropped unless the debug printToMessageLog setting is on, so this needs engine
	 * and messageLog, which init creates.
	 */
	public void debug(Object value) {
		if (!engine.config.debug.printToMessageLog) return;
		this.messageLog.debug(value);
	}

	/**
	 * Creates the project through the engine and stamps it with the signed-in user's ID, or 0 when
	 * nobody is signed in. Null local settings become an empty Properties. When asked, it makes
	 * the new project current through UIState and adds it to recents, but unlike setCurrentProject
	 * it neither logs nor reloads workbench files.
	 */
	public PsSingleProject createProject(
			long useProjectID,
			String title, long createdDate,
			String description,
			String myProjectID,
			double lat,double lng,double radiusKm,
			long clientOrgID, String clientName, String clientProjectID, String clientEmail,
			GCFileManagerCurrentProject.ProjectLocalSettings localSettings,
			boolean setAsCurrentProject
	) throws Exception
	{
		long userID = 0;
		if (this.engine.user.getIsSignedIn()) {
			userID = this.engine.user.getUserID();
		}
		Properties p = (localSettings != null) ? localSettings.toProperties() : new Properties();
		PsSingleProject project =
			engine.createProject(useProjectID, userID, title, description, createdDate,
                                      myProjectID, lat, lng, radiusKm,
                                      clientOrgID, clientName, clientProjectID, clientEmail,
                                      p
                              );
		if (setAsCurrentProject) {
			getUIState().setCurrentProject(project, true);
		}
		return project;
	}

	/**
	 * Applies the edit to the current project, which must exist, and localSettings must be
	 * non-null. The engine stores the change, so the project list is fetched again and the entry
	 * with the same GC project ID is made current with a file reload, replacing the stale object
	 * held in UIState. If no entry matches, the old object stays current.
	 */
	public void editProject(String title, long createdDate, String description, String myProjectID,
			LatLongCoordinate latLng, double radiusKm,
			String clientName, long clientOrgID, String clientProjectID, String clientEmail,
			WKProjectStatusEnum status,
			GCFileManagerCurrentProject.ProjectLocalSettings localSettings) throws Exception
	{
		PsSingleProject project = getUIState().getCurrentProject();
		long gcProjectID = project.info().getGCProjectID();
		engine.editProject(gcProjectID, title, description, createdDate, myProjectID, latLng, radiusKm,
				clientName, clientOrgID, clientProjectID, clientEmail, status,
				localSettings.toProperties());
		//refresh the definition of the current project
		List<PsSingleProject> projects = this.engine.projects.getAll();
		for (PsSingleProject psSingleProject : projects) {
			if (psSingleProject.info().getGCProjectID() == gcProjectID) {
				setCurrentProject(psSingleProject, true, true);
				break;
			}
		}
	}

	public final ProjectImportExportHelper projectIO = new ProjectImportExportHelper(this);


	private Stage stage;
	private Image imageLogo;
	private Scene scene_main;

	public GCFileManagerMainController controller_Main;

	public final SharingResponse onUserSelectedSharedProject() {
		return new SharingResponse(this);
	}

	/**
	 * Callback given to the project chooser for shared documents. Project-format documents only
	 * open their CRM project page in the external browser; any other format is downloaded and
	 * imported. lastProjectImported is reset on every call, so it stays null after a browser-only
	 * call or a failed import.
	 */
	public static class SharingResponse implements BiConsumer<DocumentWrapper,SharingClient> {
		private final GCFileManager parent;
		public PsSingleProject lastProjectImported;
		private SharingResponse(GCFileManager p) {
			this.parent = p;
		}
		public void accept(DocumentWrapper t, SharingClient u) {
			this.lastProjectImported  = null;
			if ( SharedDocFormat.gcfreaderproject.name().equals(t.getFormat()) ) {
				long projectID = Long.parseLong( t.getID() );
				String url = this.parent.engine.crm.getProjectLink(projectID);
				this.parent.showExternalBrowser(url);
			}
			else {
				this.lastProjectImported = this.parent.importProjectExec(t,u);
			}
		}
	}
	/**
	 * Downloads a shared document into the import/export folder as a GCP file, imports it under a
	 * new key, opens it and shows the workbench. Each stage that fails is reported through
	 * handleException with the document or project ID, and null is returned.
	 */
	protected PsSingleProject importProjectExec(DocumentWrapper t, SharingClient u) {
		GCPFilename gcp = new GCPFilename();
		try {
			// The temporary file is named after the document ID when that ID already looks like a
			// project ID, otherwise after its creation time. Parse errors are ignored and leave
			// the default projectID in place.
			if ( GCPFilename.matchProjectID(t.getID()) ) {
				gcp.projectID = Long.parseLong( t.getID() );
			}
			else {
				gcp.projectID = t.getCreatedTime();
			}
		}
		catch (Exception e) {}
		File localGCP = new File(this.engine.config.getImportExportProjectDir(), gcp.toString());
		try {
			u.getDoc(t.getID(), localGCP);
		} catch (Exception ex) {
			handleException(ex, "Downloading "+t.getID());
			return null;
		}
		// The import always gets a fresh key from the key generator, so the imported project does
		// not depend on the ID used in the temporary file name.
		long newProjectID = this.engine.getKeyGen().next();
		try {
			projectIO.importZIP(
				localGCP, newProjectID, GCFileManagerChooseProjectController.newAskToOverride(true)
			);
		}
		catch (Exception ex) {
			handleException(ex, "Importing "+t.getID());
			return null;
		}
		//done with the temp file
		localGCP.delete();

		//open it if successfully imported
		PsSingleProject result = null;
		try {
			// The new project is made current with a file reload and added to recents before the
			// workbench is shown.
			result = this.engine.project(newProjectID);
			setCurrentProject(result, true, true);
		}
		catch (Exception ex) {
			handleException(ex, "Show project "+newProjectID);
			return null;
		}
		showFileWorkbench(true);
		return result;
	}
		
	/**
	 * Needs a current project. The GCP export leaves out the folders that plugins mark as not to
	 * be shared. In interactive mode the file is revealed in the system file browser and the user
	 * is asked for an email address to share it with as a project-format document located at the
	 * project's coordinate.
	 */
	public File exportCurrentProject(boolean interactWithUser) throws Exception {
		PsSingleProject psProj = this.getCurrentProject().getPs();
		File gcp = this.projectIO.exportGCP ( psProj, pluginManager.getDoNotShareFoldersInsideDownloads() );
		if (interactWithUser) {
			this.fs.showFileInExplorer(gcp);
			this.showSharingToUser(
					resources.getResourceMessage("GCFileManagerWorkbenchFiles.shareproject"),
					null, SharedDocFormat.gcfreaderproject,
					psProj.info().getName(), psProj.info().coordinate,
					gcp, null
			);
		}
		return gcp;
	}
	
	private boolean confirmDelete(String label) {
		return this.popup.confirm(
			resources.getResourceMessage("GCFileManagerWorkbenchFiles.confirmdelete"),
			label
		);
	}

	/**
	 * Moves the project to trash instead of removing it. It does nothing when no project is
	 * current or the user declines.
	 */
	public void deleteCurrentProject() throws Exception {
		PsSingleProject project = uiState.getCurrentProject();
		if (project == null) return;
		boolean shouldContinue = confirmDelete(
			"Are you sure you want to delete this project?\n"+project.info().getName()
		);
		if (shouldContinue == false) return;
				
		// The trash folder is computed while the project ID is still at hand; nextAvailable picks
		// a folder that is not yet in use.
		File trashDir = engine.config.getProjectTrash(project.info().getGCProjectID()).nextAvailable();
		// The current project is cleared before its files move, so UIState no longer points into a
		// folder that is about to go away.
		getUIState().setCurrentProject(null, false);

		KeyProjectFiles k = new KeyProjectFiles(project);
		k.getProjectTempDir().clear();
		MoveDirectory move = new MoveDirectory();
		// MoveDirectory reports failure by returning a Throwable instead of throwing; on failure
		// the user sees an error, but the chooser is still shown.
		Throwable ee = move.apply( k.getHomeDir(), trashDir );
		if (ee != null) {
			this.popup.error(this, "Project could not be deleted", ee);
		}
		showChooseProject(false);
	}

	/**
	 * Deletes straight through the engine, with no confirmation and no change to UIState.
	 */
	public void deleteProject(long projectID) throws Exception {
		PsSingleProject project = engine.project(projectID);
		engine.deleteProject( project.info().getGCProjectID());
	}

	/**
	 * The value must be non-null because its name and ID are logged. The order matters:
	 * reloadFiles reads getCurrentProject, so UIState has to hold the new project before the
	 * reload.
	 */
	public GCFileManagerCurrentProject setCurrentProject(PsSingleProject value, boolean doReloadFiles, boolean addToRecents) throws Exception {
		GCFileManagerCurrentProject result = getUIState().setCurrentProject(value, addToRecents);
		this.messageLog.info("Opened project "+value.info().getName()+" ["+value.info().getGCProjectID()+"]");
		reloadFiles(doReloadFiles, false);
		return result;
	}

	/**
	 * Reads the UIState project property and casts it; the result is null when no project is open.
	 */
	public GCFileManagerCurrentProject getCurrentProject() {
		return (GCFileManagerCurrentProject) getUIState().getProject().getValue();
	}

	/**
	 * The scene is stored under the upper-case station ID of the selected workbench file, or under
	 * a null station when no file is selected. Any failure is rethrown unchecked through
	 * GCThrowException.
	 */
	public void saveSceneToCurrentStation(String svg) {
		try {
			String stationID = null;
			FilesTableRowWrapper_File f = getUIState().fileSelectionManager.getFile();
			if (f != null) {
				stationID = f.getStationIDUpperCase();
			}
			this.getCurrentProject().getPs().scenes().storeSceneAsSVG(stationID,svg);
		}
		catch (Exception ex) {
			GCThrowException.RuntimeException(ex);
		}
	}

	public ComponentScene getStationScene(long projectID, String stationID) throws Exception {
		return engine.getStationScene(projectID, stationID, true);
	}

	/**
	 * Passes the fraction to the main controller's progress predicate and returns its answer.
	 */
	public boolean setProgress(double fractionOfOne) {
		return this.controller_Main.getProgress().test(fractionOfOne);
	}

	public boolean removeCurrentStation() {
		return removeStation(this.uiState.getSelectedStation());
	}
	
	public boolean removeStation(String stationID) {
		return removeStation(this.uiState.getStation(stationID));
	}

	/**
	 * Returns false without prompting when the station is null or has no files. The prompt counts
	 * the files, for example 1 gives "1 file" and 3 gives "3 files". Each file is deleted without
	 * its own prompt or reload, and then a single reload follows. A failure is rethrown unchecked,
	 * so true means the user confirmed, not that every deletion worked.
	 */
	private boolean removeStation(FilesTableRowWrapper_Station station) {
		if (station == null) return false;

		String desc = "";
		String stationID = station.getStationID();
		List<FilesTableRowWrapper_File> files = station.getFiles(false);
		if (files.size() == 0) return false;
		desc = files.size() + (files.size()==1 ? " file" : " files");
		boolean shouldContinue = confirmDelete("Are you sure you want to delete "+desc+" relating to station "+stationID+"?");
		if (shouldContinue == false) return false;
		try {
			for (int i = 0; i < files.size(); i++) {
				removeGCFile( files.get(i).fileName.toString(), false, false );
			}
			reloadFiles(true, false);
		}
		catch (Exception ex) {
			GCThrowException.RuntimeException(ex);
		}
		return true;
	}

	/**
	 * Deletes the selected file with a confirmation when other files remain in its station. When
	 * it is the station's last file, or only a station row is selected, the whole station is
	 * removed through deleteStationID after its own prompt, so the station row goes too. Returns
	 * the number removed, or 0 when the user declines or nothing is selected.
	 */
	public int removeCurrentFile() throws Exception {
		final boolean reload = true;
		FilesTableRowWrapper_Station stationFile;
		FilesTableRowWrapper_File file = this.uiState.fileSelectionManager.getFile();
		if (file != null) {
			if (file.isOnlyFileInStation() == false) {
				return removeGCFile(file.fileName.toString(), true, reload);
			}
			//edge case where this is the last file in a station 
			stationFile = file.getStation();
		}
		else {
			stationFile = this.uiState.fileSelectionManager.getStation();
		}
		if (stationFile != null) {
			String sID = stationFile.getStationID();
			boolean shouldContinue = confirmDelete("Delete remaining files in station "+sID+"?");
			if (shouldContinue == false) return 0;
			int numberRemoved = ((GCFileManagerCurrentProject)this.uiState.getProject().getValue()).deleteStationID(sID);
			reloadFiles(reload, false);
			return numberRemoved;
		}
		return 0;
	}

	/**
	 * Returns the count reported by the project's deleteFile, or 0 when the user declines; reload
	 * is false when callers delete many files in a row.
	 */
	public int removeGCFile(String fileName, boolean needConfirm, boolean reload) throws Exception {
		if (needConfirm) {
			boolean shouldContinue = confirmDelete("Delete file "+fileName+"?");
			if (shouldContinue == false) return 0;
		}
		int result = getCurrentProject().deleteFile(fileName);
		if (reload) {
			reloadFiles(true, false);
		}
		return result;
	}

	/**
	 * Does nothing until the workbench controller is loaded. With no workbench filter applied, the
	 * engine clears all data of the project. With a filter applied, only the files now listed in
	 * the tree are deleted and the filter values are cleared. For example, a filter that shows 5
	 * of 40 files removes just those 5.
	 */
	public void clearAllGCFiles() throws Exception {
		if (projectFiles.controller == null) return;
		boolean shouldContinue = confirmDelete(
			resources.getResourceMessage("GCFileManagerWorkbenchFiles.clearworkbench")
		);
		if (shouldContinue == false) return;

		if (filesController().fileFiltersController.helper.getShouldApply() == false) {
			engine.clearData(this.getUIState().getCurrentProjectID());
		}
		else {	
			List<FilesTableRowWrapper_File> filesToRemove = filesController().filesTreeView.getAllFiles();
			for (FilesTableRowWrapper_File f: filesToRemove) {
				this.getCurrentProject().deleteFile(f.getSrc().toString());
			}
			filesController().fileFiltersController.clearValues();
		}
		reloadFiles(true, false);
	}

	/**
	 * Feeds every raw data file of the current project to ClearAllFileTags, then reloads and
	 * reselects the file that was selected before.
	 */
	public void clearAllFileTags() throws Exception {
		if (projectFiles.controller == null) return;
		ClearAllFileTags clearOneTag = new ClearAllFileTags(getCurrentProject());
		this.getCurrentProject().counts().iterateRawCountAllData(clearOneTag, false, null);
		this.reloadFiles(true, true);
	}
	
	/**
	 * Strips the file-level tags from every file it receives.
	 */
	static class ClearAllFileTags implements RawTrafficDataHeaderReceiver {
		final GCFileManagerCurrentProject project;
		final boolean fileLevel = true;
		final boolean vehicleLevel = false;
		private int numberOfFilesCleared;
		private ClearAllFileTags(GCFileManagerCurrentProject p) {this.project = p;}
		public boolean onStart(int numberOfFiles) {return true;}
		/**
		 * Each file's tags are cleared by file name, and the count returned is added to the total.
		 * A failure on one file is ignored and normal is still returned, so the walk goes on to
		 * the next file.
		 */
		public ReceiveResponse receive(RawTrafficDataPlusFilenameAndTags file) {
			try {
				int did = this.project.getPs().tags().clear(file.fileName, true, false);
				this.numberOfFilesCleared += did;
			}
			catch (Exception e) {
			}
			return ReceiveResponse.normal;
		}
	}

	/**
	 * Always resets the row filter from the current project and clears its UI file cache, even
	 * when reloadFiles is false, so a current project must exist. Only then does UIState reload
	 * the files. If the returned bundle says it was cut off, the message log warns that the
	 * project has more files than the workbench can show in full.
	 */
	public void reloadFiles(boolean reloadFiles, boolean reselectPreviousFile) throws Exception {
		resetWorkbenchRowFilter( getCurrentProject().getWorkbenchRowFilter() );
		this.getCurrentProject().clearUICacheFiles(false);
		if (reloadFiles) {
			UIState.ReceiveRawFiles bundle = uiState._reloadFiles(reselectPreviousFile, false);
			if (bundle != null) {
				if (bundle.didCutoff()) {
					messageLog.info(
						resources.getErrorMessage(124),
						"This project has more files than the Workbench can display in full.",
						"Performance will be degraded.",
						"Consider removing some files."
					);
				}
			}
		}
	}

	public Window getWindow() {return this.stage;}

	public void setMaximized(boolean b) {this.stage.setMaximized(b);}
	public boolean isMaximized() {return this.stage.isMaximized();}

	public Image getLogo() {
		return imageLogo;
	}

	/**
	 * The controller stays null until initAllScenesAndControllers calls init, so methods that
	 * touch the workbench first check projectFiles.controller.
	 */
	public final GCFileManagerControllerShell<GCFileManagerWorkbench> projectFiles = new GCFileManagerControllerShell(this, "screen_workbench", null);

	protected GCFileManagerWorkbenchFiles filesController() {
		return this.projectFiles.controller.filesController;
	}

	public GCFileManagerWorkbenchFileTabs displayTabsController() {
		return this.projectFiles.controller.displayTabsController;
	}

	/**
	 * Every screen shell below is only constructed here; initAllScenesAndControllers loads the
	 * FXML for most of them, while the two RoadRunner3 shells load on first use and the timelines
	 * shell gets its controller assigned directly.
	 */
	private GCFileManagerControllerShell<SettingsController> programOptions = new GCFileManagerControllerShell(this, "screen_systemsettings", "menu.systemsettings");
	private GCFileManagerControllerShell<GCFileManagerTimeframes> timeframes = new GCFileManagerControllerShell(this, "screen_timeframes", "navbar.projecttimeframes");
	private GCFileManagerControllerShell<VideoSetupController> videosetup = new GCFileManagerControllerShell(this, "screen_videosetup", "menu.videotools");
	protected GCFileManagerControllerShell<GCFileManagerDimensionalAnalysisController> dimensionalAnalysis = new GCFileManagerControllerShell(this, "screen_classifications", "navbar.analysisofdimensions");
	private GCFileManagerControllerShell<GCFileManagerChooseProjectController> chooseProject = new GCFileManagerControllerShell(this, "screen_chooseproject", "menu.file.openproject");
	private GCFileManagerControllerShell<GCFileManagerEditProjectController> editProject = new GCFileManagerControllerShell(this, "screen_editproject", "menu.file.editproject");
	protected GCFileManagerControllerShell<GCFileManagerAnnotateFileController> annotateFile = new GCFileManagerControllerShell(this, "screen_filenew", null);
	private ScriptEditor scriptpane;
	private GCFileManagerControllerShell<RoadRunner3DownloadController> roadRunner3Download = new GCFileManagerControllerShell(this, "screen_roadrunner3", "GCFileManagerExport.importfromrr3");
	private GCFileManagerControllerShell<RoadRunner3SetupController> roadRunner3Setup = new GCFileManagerControllerShell(this, "screen_roadrunner3setup", "GCFileManagerExport.setupfromrr3");
	public GCFileManagerControllerShell<ReportAxisSelectorController> reportAxisSelector = new GCFileManagerControllerShell(this, null, null);
	public GCFileManagerControllerShell<ProjectMapController> projectMap = new GCFileManagerControllerShell(this, "screen_projectmap", "navbar.map");
	private GCFileManagerControllerShell<GCFileManagerFileTimeLinesController> projectTimeLines = new GCFileManagerControllerShell(this, "screen_projecttimelines", "navbar.filetimelines");


	private static int step = 0;

	protected static GCFileManager instance;


	public LanguageResourceHelper resources;

	public static GCFileManagerResourceFileHelper fileResources;
	
	/**
	 * Runs before start, while the preloader is showing; each stage is announced with
	 * notifyPreloader.
	 */
	@Override
	public void init() throws Exception {
		// Publishes this running application through the static instance field.
		this.instance = GCFileManager.this;
		step++;
		OSType os = OSType.getOS();
		// An unknown OS ends init after a preloader message, and no file system, engine or
		// resources are created.
		if (os == null) {
			notifyPreloader("No operating system match for "+System.getProperty("os.name"));
			return;
		}
		this.fs = createFS(os);
		if (fs.hasTouchScreen()) {
			this.fs.setUseTouchKeyboard(false);
		}
		notifyPreloader("Loading features for " + os.name());
		this.machineCodeAccess = new MachineCodeAccess(fs);

		final File configFile = fs.getConfigFile();
		notifyPreloader("Loading "+configFile.getAbsolutePath());

		// The config folder is created up front so the engine can read and write its config file
		// there.
		if (configFile.getParentFile().exists() == false) {
			configFile.getParentFile().mkdirs();
		}

		messageLog = new GCFileManagerMessageLog(20);
		// The status listener ignores messages until controller_Main exists;
		// initAllScenesAndControllers calls init again once the main screen is loaded.
		this.messageLog.init(this.statusPanelListener);
		boolean useBackgroundActivities = false;
		// The engine is loaded from the config file with background activities turned off, and it
		// reports errors through errorHandler.
		engine = GCFReaderApplication.initFromConfigFile(configFile, null, null, useBackgroundActivities, fileResources, errorHandler);
		engine.getWebLoader().options.addUserAgent = this.getUserAgent();

		//configure features with settings fromt he config
		AsciiIcons.init(
				engine.config.screenBehavior.useHighResolutionGraphics,
				engine.config.nationalConventions.driveRightOrLeft);

		// Language resources need the configured language code, so they are built after the
		// engine. They must exist before the splash titles below and before any getResourceMessage
		// call, and they are shared with GCThrowException and the engine.
		this.resources = new LanguageResourceHelper( engine.config.languageCode.name() );
		GCThrowException.init(this.resources);
		this.engine.resources = this.resources;
		
		
		notifyPreloader( new GCFileManagerPreloader.SetTitleNotification(
			GCFileManagerPreloader.TitleTypeEnum.trademark,
			this.resources.getResourceMessage("splash.trademark")
		) );
		notifyPreloader( new GCFileManagerPreloader.SetTitleNotification(
			GCFileManagerPreloader.TitleTypeEnum.version,
			"Version " + "2.1.47"
		) );
		
		notifyPreloader("Language: "+this.resources.getLocale().toUpperCase());

		
		// Web local files are initialised before their CountBooks include folder is given to the
		// engine as jsLibDir.
		this.webLocalFiles().init( engine.config.debug.useWebLocalFilesFromClassDir );
		engine.jsLibDir = this.webLocalFiles().getCBIncludes();

		fs.init( engine.config.projectsRepository.getDir(),
				 os,
				 engine.config ); //initialize last to set things up where they should be

		fs.getPluginsRoot().mkdirs();
		fs.getProjectsRoot().mkdirs();
		final GCFileManagerFileSystem.DiskSpace df = fs.computeDiskSpace();
		// Free space is divided by 1024³ to show it in gigabytes, together with the percentage of
		// the disk in use.
		notifyPreloader("Free space: " + (df.usableSpace / (1024 * 1024 * 1024)) + " GB (" + df.getPercentFull()+ "% full)");
		
		//store the path to the Chromedriver
		this.engine.config.setSeleniumChromeDriver( this.fs.getSeleniumChromeDriver() );
		
		// The sparkline maker is created here but only gets its callback and starts in start,
		// after the workbench controller exists.
		this.sparkLinesMaker = new FilesTableSparklinesMaker(performanceMonitor, webLocalFiles().getSparklineDummyPNG() );
		this.odDatabase = new ODDatabase( engine.config.getODDbDir() );
		
		// Only the first command-line argument that matches the GCP name pattern and exists on
		// disk is used; the loop breaks after that attempt, whether it worked or not.
		PsSingleProject lastOpenedProject = null;
		for (String param: this.getParameters().getRaw())
		{
			if (!GCPFilename.match(param)) continue;
			File inputZip = new File(param);
			//if param is a GCP, import it
			if (!inputZip.exists()) continue;
			notifyPreloader("Importing project file " + inputZip.getName() );
			try {
				final GCPFilename importedFilename = this.projectIO.importGCP(
					inputZip, new GCFileManagerChooseProjectController.AskToOverride(true)
				);
				lastOpenedProject = this.engine.project(importedFilename.projectID);
			}
			catch (ProjectExistsException pee) {
				notifyPreloader(pee);
				final GCPFilename importedFilename = GCPFilename.parse(inputZip.getName());
				lastOpenedProject = this.engine.project(importedFilename.projectID);
			}
			catch (Exception ex) { notifyPreloader(ex); }
			break;
		}

		// A first run with no projects at all gets an example project from the wizard; a failure
		// is only shown on the preloader.
		if (lastOpenedProject == null) {
			//if this is a brand new application, create a simple first project
			if (!engine.projects.hasProject()) {
				notifyPreloader("Creating first project");
				try {
					NewProjectWizard wiz = (NewProjectWizard) NewProjectWizardEnum.exampleprojectusa.create(this);
					lastOpenedProject = wiz.createProject(null, null, null);
				}
				catch (Exception exCannotCreateProject) {
					notifyPreloader(exCannotCreateProject);
				}
			}
		}
		
		// Otherwise the last project popped from history is reopened, but only for a positive ID.
		if (lastOpenedProject == null) {
			long lastProjectID = this.engine.history.popLast();
			if (lastProjectID > 0L) {
				try {
					notifyPreloader("Last project was "+lastProjectID);
					lastOpenedProject = this.engine.project(lastProjectID);
				}
				catch (Throwable ex) {
					notifyPreloader(ex);
				}
			}
		}
		
		
		// The launch counter grows by one on each run, and the user's experience level is derived
		// from it.
		int runtimes = engine.config.systemRecentSettings.incInt("runtimes");
		engine.user.experienceLevel = GCFReaderApplicationUserExperienceLevelEnum.fromRuntimes(runtimes);
		String XPmsg = this.resources.getResourceMessageWithParams(
			"splash.experiencelevel", engine.user.experienceLevel.name(), runtimes
		); 
		notifyPreloader( XPmsg );
		if (lastOpenedProject != null) {
			notifyPreloader( "Opening project "+lastOpenedProject.info().getName()+"..." ); 
			// The project is opened with a file reload but is not added to recents.
			setCurrentProject(lastOpenedProject, true, false);
		}
		else {
			notifyPreloader( "Create your first project" ); 
		}

	}

	/**
	 * Returns null for an OS value without a case, although init has already returned when the OS
	 * was not found.
	 */
	private GCFileManagerFileSystem createFS(OSType os) {
		switch (os)
		{
			case linux: return new GCFileManagerFileSystem_Unix();
			case macos: return new GCFileManagerFileSystem_Mac();
			case unix: return new GCFileManagerFileSystem_Unix();
			case windows: return new GCFileManagerFileSystem_Win();
			case rpi: return new GCFileManagerFileSystem_RPi();
			default: return null;
		}
	}


	/**
	 * Builds a token of the form "gcfilemanager/" plus the version; with a cobrand name, "
	 * (cobrand_<orgID>)" is added, so org ID 42 gives "... (cobrand_42)". init puts it on the
	 * engine's web loader.
	 */
	public String getUserAgent() {
		StringBuilder result = new StringBuilder();
		result.append("gcfilemanager"); result.append('/');
		result.append("2.1.47");
		if (COBRANDING.getName() != null) {
			result.append(" ("); result.append("cobrand_").append(COBRANDING.getOrgID()); result.append(")");
		}
		return result.toString();
	}

	public final BooleanSupplier isOnJavaFxAppThread = new IsOnJavaApplicationThread();
	static class IsOnJavaApplicationThread implements BooleanSupplier {
		public boolean getAsBoolean() {
			return Platform.isFxApplicationThread();
		}
	}

	public static final SimplePlatformRunnable runLater = new SimplePlatformRunnable( );

	

	/**
	 * Loads localized strings from the solvedex.filemanager.i18n.strings bundle. newFXMLLoader
	 * resolves a relative FXML name against this class's package and gives the loader the same
	 * bundle, so FXML text keys come from it.
	 */
	public static class LanguageResourceHelper extends LanguageResourceMessages {
		protected LanguageResourceHelper(String language_country) {
			super(language_country, "solvedex.filemanager.i18n.strings");
		}

		public FXMLLoader newFXMLLoader(String fxml) {
			return new FXMLLoader( getClass().getResource(fxml), bundle);
		}
	}

 
	
	/**
	 * Handles the main window's close button.
	 */
	static class CloseRequestHandler implements EventHandler<WindowEvent> {
		private final GCFileManager parent;
		CloseRequestHandler(GCFileManager p) {this.parent = p;}

		/**
		 * Saves the window size and maximized state to the workbench config and records the
		 * current project in history. Errors are ignored, for example when no project is open, so
		 * closing always goes ahead.
		 */
		private void saveUIState() {
			try {
				this.parent.engine.config.getWorkbenchConfig().stageStartHeightPx = (int) this.parent.stage.getHeight();
				this.parent.engine.config.getWorkbenchConfig().stageStartWidthPx = (int) this.parent.stage.getWidth();
				this.parent.engine.config.getWorkbenchConfig().stageStartMaximized = this.parent.stage.isMaximized();
				this.parent.engine.config.getWorkbenchConfig().store();
				this.parent.engine.history.addRecent(this.parent.getCurrentProject().getProjectID());
			}
			catch (Exception e) {}
		}
		/**
		 * Plugins shut down before the engine, then JavaFX exits and the JVM ends.
		 */
		public void handle(final WindowEvent event) {
			saveUIState();
			this.parent.pluginManager.shutdown();
			this.parent.engine.shutdown();
			Platform.exit();
			System.exit(0);
		}
	}

	
	public void start(final Stage stg) throws Exception {
		final long startTime = System.currentTimeMillis();
		step++;
		this.stage = stg;
		final boolean errorIfResourceNotFound = false;
		
		step++;
		Image logo = fileResources.getImageFromAssets("gc_logo_transparent.png");
		// A missing logo is tolerated because errorIfResourceNotFound is false; the window simply
		// gets no icon.
		if (logo == null) {
			if (errorIfResourceNotFound) {
				throw new Exception("Can not find assets/gc_logo_transparent.png");
			}
		}
		if (logo != null) {
			step++;
			this.imageLogo = logo;
			step++;
			if (this.stage.getIcons() == null) 
				throw new NullPointerException("this.stage.getIcons() == null");
			this.stage.getIcons().add(this.imageLogo);
		}

		this.stage.setOnCloseRequest( new CloseRequestHandler(this) );
		
		step++;
		stage.setTitle(
			GCFReaderApplication.VERSION.getLongProductName()
		);

		step++;
		String patchIDs = engine.config.patches.getPatchIDs();
		if (patchIDs != null) notifyPreloader( "Development features: " + patchIDs );

		notifyPreloader("Initializing screens");
		
		step++;
		long m = System.currentTimeMillis();
		// Must come before anything that uses controller_Main or filesController, such as the
		// menus and the sparkline callback below.
		initAllScenesAndControllers();
		profile("Init Scenes And Controllers",m);

		this.engine.afterSignIn = new AfterSignIn(this);


		// A cobrand with a website gets an entry in the Help menu, named and badged after the
		// cobrand, that opens that site.
		if (COBRANDING.website != null) {
			EventHandler<ActionEvent> onClickHomepage = new EventHandler<ActionEvent>() {
				public void handle(ActionEvent event) {
					showExternalBrowser( COBRANDING.website );
				}
			};
			Menu hm = this.controller_Main.getPluginMenuParent(PluginMenu.help);
			this.controller_Main.addMenu(hm, COBRANDING.getName(), null, COBRANDING.getSignInBadge(), onClickHomepage);
		}
		
		// The sparkline maker draws into the workbench file table, so it starts only once the
		// workbench controller exists.
		this.sparkLinesMaker.setCallback( this.filesController().getSparklinesCallback() );
		this.sparkLinesMaker.start();

		step++;
		// The window size and maximized state saved by CloseRequestHandler are restored before the
		// stage is shown.
		this.stage.setWidth(this.engine.config.getWorkbenchConfig().stageStartWidthPx);
		this.stage.setHeight(this.engine.config.getWorkbenchConfig().stageStartHeightPx);
		this.setMaximized(this.engine.config.getWorkbenchConfig().stageStartMaximized);
		this.stage.show();
		
		// Plugins load after the stage is visible, so their menu entries are added to a live main
		// screen; the progress callback does nothing.
		initPlugins(new BiConsumer<String, String>() {
			public void accept(String pluginID, String message) {
			}
		});

		// The default wizards are always offered. When the debug setting enables all of them,
		// every wizard is added; otherwise only those named in the project-wizard macros config.
		GCFileManagerMainController.SortedProjectWizards wizardsToAdd = new GCFileManagerMainController.SortedProjectWizards();
		wizardsToAdd.addAll( NewProjectWizardEnum.defaultCreateProject() );
		if (engine.config.debug.newProjectWizards.hasAll()) {
			wizardsToAdd.addAll( NewProjectWizardEnum.values() );
		}
		else {
			ProjectMacrosConfig macros = engine.config.getProjectWizards();
			for (NewProjectWizardEnum wiz: NewProjectWizardEnum.values()) {
				if (macros.hasItem(wiz.name())) {
					wizardsToAdd.add( wiz );
				}
			}
		}
		this.controller_Main.addNewProjectWizards( wizardsToAdd );


		// Each quick report definition gets a menu entry, and each microstats report definition
		// gets its own menu entry.
		for (QuickReportDefinition qrDef: engine.config.getQuickReportDefs()) {
			addCountBooksReportMenu(qrDef);
		}
		for (MicroStatsReportConfig ID: engine.config.microstatReports.getDefs()) {
			this.controller_Main.addMicroStatsReportMenu(ID);
		}

		//if there is a current project, show the workbench
		GCFileManagerCurrentProject project = this.getCurrentProject();
		PsSingleProject cP = null;
		if (project != null) cP = project.getPs();
		if (cP != null) {
			showFileWorkbench(true);
		}
		//else, show Open Project
		else {
			showChooseProject(false);
		}

		step++;
		// The uncaught exception handler is installed last, once all the UI it reports into
		// exists.
		Thread.setDefaultUncaughtExceptionHandler( new GCFileManager_UncaughtExceptionHandler(this) );
		profile("Start total", startTime);
	}



	/**
	 * Runs after sign-in: it deletes the current project's generated map file and updates the
	 * navigator's sign-in status with the cobrand badge.
	 */
	static class AfterSignIn implements Consumer<Boolean> {
		private final GCFileManager parent;
		private AfterSignIn(GCFileManager p) {this.parent=p;}
		public void accept(Boolean result)
		{
			if (this.parent.getCurrentProject() != null) {
				this.parent.getCurrentProject().getKeyFiles().getProjectMap().delete();
			}
			this.parent.controller_Main.navigatorController.setSignInStatus(
				result, GCFileManager.COBRANDING.getSignInBadge());
		}
	}


	/**
	 * Keyed by definition ID and filled only by addCountBooksReportMenu, so
	 * showCountBooksReportPopup ignores IDs whose report class failed to load.
	 */
	private Map<String, QuickReportDefinition> quickReports = new HashMap();

	public void showCountBooksReportPopup(String ID) {
		QuickReportDefinition qrDef = this.quickReports.get(ID);
		if (qrDef != null) this.popupWindows.showQuickReportExec( qrDef );		
	}

	/**
	 * Builds the report class name from the definition ID, for example ID daily gives
	 * solvedex.filemanager.countbooks.quickreports.daily.Main. It creates that class through its
	 * no-argument constructor and copies its title into the definition. On failure the class name
	 * is reported, and the definition is neither registered nor given a menu entry.
	 */
	private void addCountBooksReportMenu(QuickReportDefinition qrDef) {
		String mainClassname = null;
		try
		{
			mainClassname = "solvedex.filemanager.countbooks.quickreports."+qrDef.id+".Main";
			QuickReport qr = (QuickReport) Class.forName(mainClassname).newInstance();
			qrDef.title = qr.getTitle();
			this.quickReports.put(qrDef.id, qrDef);
			this.controller_Main.addQuickReportMenu(qrDef);
		}
		catch (Exception e) {
			handleException(e, mainClassname);
		}
	}
	
	private void notifyPreloader(String value) {
		notifyPreloader( new GCFileManagerPreloader.MessageNotification(value) );
	}

	/**
	 * Only the exception's message reaches the preloader.
	 */
	private void notifyPreloader(Throwable ex) {
		notifyPreloader( ex.getMessage() );
	}

	/**
	 * Field initialisers such as pluginManager, scriptRunner, projectIO and the screen shells have
	 * already received this object; the helpers created here must exist before init.
	 */
	public GCFileManager() {
		this.errorHandler = new LastGaspErrorHandler(this);
		this.uiState = new UIState(this);
		this.mapper = new SimpleMapWriterWrapper(this);
		this.popup = new UserInteraction(this);
		this.popupWindows = new PopupWindowManager(this);
	}
	/**
	 * Static file resources and cobranding must be set before launch, because init and start read
	 * them. The preloader class is named through a system property that has to be set before
	 * Application.launch.
	 */
	public static void main(String[] args) {
		// A failure to write the startup dump does not stop the launch.
		try {StartupDumpFileManager.dumpStarted();}
		catch (Exception e) {}

		fileResources = new GCFileManagerResourceFileHelper();
	
		COBRANDING = new GCFM_Cobranding(fileResources);
		
		COBRANDING.loadInternal();
		
		System.setProperty("javafx.preloader", "solvedex.filemanager.GCFileManagerPreloader");
		Application.launch(GCFileManager.class, args);
	}
	


	private void profile(String task, long startTimeMSecs)
	{
		long elapsedTime = System.currentTimeMillis() - startTimeMSecs;
	}



	/**
	 * Wraps a plain string as a help ID for _showScreen.
	 */
	public static class DefaultStringContextSensitiveHelpID implements ContextSensitiveHelpID {
		private final String id;
		public DefaultStringContextSensitiveHelpID(String id) {this.id = id;}
		public String getID() {return this.id;}
	}

	/**
	 * Set by every _showScreen call; openHelpTopic opens the help page for it, and it is null
	 * before any screen has been shown.
	 */
	private ContextSensitiveHelpID currentHelpID = null;

	protected String getCurrentHelpID() {
		return this.currentHelpID != null ? this.currentHelpID.getID() : null;
	}

	/**
	 * initialize all the scene objects, e.g. load controller definitions out of FXML
	 */
	private void initAllScenesAndControllers() throws Exception {

		FXMLLoader loader_main = resources.newFXMLLoader("GCFileManagerMain.fxml");
		Parent root_main  =  loader_main.load();
		// Once controller_Main is set, LogChangedListener and LastGaspErrorHandler can start
		// showing messages.
		this.controller_Main = (GCFileManagerMainController)loader_main.getController();

		scene_main = new Scene(root_main);

		chooseProject.init("GCFileManagerChooseProject.fxml");
		// Only the chooser gets a Scene of its own; the other screens are placed inside the main
		// scene by _showScreen.
		chooseProject.scene = new Scene(chooseProject.root);

		projectFiles.init("GCFileManagerWorkbench.fxml");

		programOptions.init("Settings.fxml");

		timeframes.init("Timeframes.fxml");

		videosetup.init("VideoSetup.fxml");

		dimensionalAnalysis.init("GCFileManagerDimensionalAnalysis.fxml");

		annotateFile.init("GCFileManagerAnnotateFile.fxml");
		
		editProject.init("GCFileManagerEditProject.fxml");

		projectMap.init("ProjectMap.fxml");

		// After the map creates a station, the workbench reloads and the map is rebuilt.
		projectMap.controller.afterCreate = new ShowMapAfterCreateStation(this);
		
		// The timelines controller is created in code instead of from FXML; its screen is built on
		// demand by showProjectMap's sibling showProjectTimeLines.
		projectTimeLines.controller = new GCFileManagerFileTimeLinesController();
		projectTimeLines.controller.init();

		scriptpane = new ScriptEditor(this);
		
		this.popupWindows.init();
		// A second init now that controller_Main exists, so log messages reach the status panel.
		this.messageLog.init(this.statusPanelListener);
	}

	static class ShowMapAfterCreateStation implements Consumer<RawTrafficDataStation> {
		final GCFileManager gcfm;
		private ShowMapAfterCreateStation(GCFileManager parent){this.gcfm=parent;}
		/**
		 * Reloads files, rebuilds and shows the map, and reports the new station's ID; a reload
		 * failure is rethrown unchecked, and the map is then not shown.
		 */
		public void accept(RawTrafficDataStation S) {
			try {
				this.gcfm.reloadFiles(true, false);
			} catch (Exception ex) {
				GCThrowException.RuntimeException(ex);
			}
			this.gcfm.showProjectMap(true);
			this.gcfm.info("Station "+S.SI.getValue()+" was created");
		}
	}
	
	static class KludgeMaximizedThingToWorkaroundStupidChartImageCopyError implements Supplier<Boolean> {
		private final GCFileManager gcfm;
		private int numberOfTimesCopyChartWasRun = 0;
		private KludgeMaximizedThingToWorkaroundStupidChartImageCopyError(GCFileManager gcfm) {this.gcfm = gcfm;}
		/**
		 * Only the first call toggles the maximized state and sets it back, returning true; every
		 * later call returns false. The counter goes up in the finally block, so it counts each
		 * call either way.
		 */
		public Boolean get() {
			try {
				if (this.numberOfTimesCopyChartWasRun == 0) {
					boolean previousMaximizedState = this.gcfm.isMaximized();
					this.gcfm.setMaximized(!previousMaximizedState);
					this.gcfm.setMaximized(previousMaximizedState);
					return true;
				}
			}
			finally {this.numberOfTimesCopyChartWasRun++;}
			return false;
		}
	}

	public final Supplier<Boolean> kludgeOnClickChartHandler = new KludgeMaximizedThingToWorkaroundStupidChartImageCopyError(this);

	private final LogChangedListener statusPanelListener = new LogChangedListener(this);

	static class LogChangedListener implements BiConsumer<String, Throwable> {
		private final GCFileManager parent;
		private LogChangedListener(GCFileManager p) {parent=p;}

		/**
		 * Shows the message in the status panel and, when an exception comes with it, flashes the
		 * info colour. Both steps are skipped while controller_Main is null.
		 */
		public void accept(String msg, Throwable ex) {
			setText( msg );
			if (ex != null && this.parent.controller_Main != null) {
				this.parent.controller_Main.flashInfoColor(false);
			}
		}
		public void setText(Object newValue) {
			if (this.parent.controller_Main != null) {
				this.parent.controller_Main.showInfo(newValue);
			}
		}
		
		/**
		 * Clears the status panel by showing null.
		 */
		public void clear() {
			setText(null);
		}
	}

	/**
	 * Input with no dot is taken as a built-in plugin name. WKPlugins.valueOf throws for an
	 * unknown name, and plugins that need sign-in check it first; the name is then swapped for the
	 * plugin's class name. Input with a dot is used as a class name. The user is then asked to
	 * restart.
	 */
	protected void installPlugin() throws Exception {
		final String TITLE_LOAD = "Load Plugin";
		String className_or_WKID = this.popup.promptString(
			TITLE_LOAD,
			new String[] {"Current: " + this.pluginManager.getLoadedIDs(), "Enter a new plugin ID"},
			null,
			true,
			null );
		if (className_or_WKID == null) return;
		boolean shouldContinue = this.popup.confirm(TITLE_LOAD, className_or_WKID);
		if (!shouldContinue) return;
		if ( className_or_WKID.indexOf('.')== -1 ) {
			final WKPlugins wkpi = WKPlugins.valueOf(className_or_WKID);
			if (wkpi.requiresSignIn()) engine.gcSignIn.assertSignedIn();
			className_or_WKID = wkpi.pluginClassName;
		}
		final GCFileManagerPlugin plugin = this.pluginManager.install( className_or_WKID );
		this.promptRestart(TITLE_LOAD, "Plugin was installed", plugin.getName());
	}

	protected void installMicrostatsReport() throws Exception {
		final String TITLE_LOAD = "Load Microstats Report";
		
		String WKID = this.popup.promptString(
			TITLE_LOAD,
			new String[] {"Enter the ID"},
			null,
			true,
			null );
		if (WKID == null) return;
		// The ID is lower-cased and trimmed, for example " Daily " becomes "daily", so the folder
		// name does not depend on how it was typed.
		WKID = WKID.toLowerCase().trim();
		boolean shouldContinue = this.popup.confirm(TITLE_LOAD, WKID);
		if (!shouldContinue) return;

		File toDir = engine.config.microstatReports.getDir(WKID);
		// The zip is downloaded into the parent of the report folder, then unzipped into the
		// report folder. mkdir creates only the last level, so the parent must already exist.
		File inputZip = this.engine.crm.downloadMicrostatsReport( WKID, toDir.getParentFile() );
		toDir.mkdir();
		UnzipperFactory.zip.unzipTo(inputZip, toDir);
		this.promptRestart(TITLE_LOAD, "Microstats Report was installed", WKID);
	}

	/**
	 * Built-in plugins that are set to load automatically are installed first; a failing one is
	 * written to the startup dump and skipped. Then all installed plugins load, and each plugin's
	 * menu titles become entries under the matching main menu, where title index i maps to action
	 * i. Menus with no parent in the main screen are skipped.
	 */
	private void initPlugins(BiConsumer<String,String> callback) {
		//install the built-in plugins that are set to load automatically
		for ( WKPlugins pi : WKPlugins.values() ) {
			try {
				if ( pi.isAutomatic(this.engine.config) ) {
					this.pluginManager.install( pi.pluginClassName );
				}
			}
			catch (Throwable ex) {
				StartupDumpFileManager.dumpException( ex );
			}
		}
		//init all the installed plugins
		this.pluginManager.load(callback);
		for (PluginMenu mnu: PluginMenu.values()) {
			for (GCFileManagerPluginWrapper w: this.pluginManager.getPluginsWithMenu(mnu)) {
				Menu whichParent = this.controller_Main.getPluginMenuParent(mnu);
				if (whichParent != null) {
					List<String> titles = w.getTitles(mnu);
					for (int i = 0; i < titles.size(); i++) {
						this.controller_Main.addMenu(
							whichParent, titles.get(i), null, null, w.getAction(mnu,i));
					}
				}
			}
		}
		
	}


	/**
	 * Returns null when the CountBooks plugin is not loaded; otherwise casts the native plugin.
	 */
	public CountBooksPlugin getCountBooks() {
		GCFileManagerPlugin w = this.pluginManager.getNative(WKPlugins.countbooks.name());
		if (w == null) return null;
		return (CountBooksPlugin) w;
	}
	
	public GCFileManagerPlugin getUplink() {
		return this.pluginManager.getNative(WKPlugins.uplink.name());
	}
	
	/**
	 * The start URI is sent as a changed property before the tool is invoked, so a browser that is
	 * already open also searches for it. It returns quietly when the plugin is missing, and throws
	 * when invokeTool reports that nothing was shown.
	 */
	public void openDiscovery(String gcfURI) throws Exception {
		final GCFileManagerPlugin w = this.pluginManager.getNative(WKPlugins.gcfbrowser.name());
		if (w == null) return;
		//if plugin is already open, at least tell it to search for the given URI
		List<PluginProjectProperty> p = new ArrayList();
		PluginProjectProperty prop = new PluginProjectProperty(false);
		prop.key = "starturi";
		prop.setValue(gcfURI);
		p.add(prop);
		w.propertiesChanged(p);
		boolean didShow = this.pluginManager.invokeTool( WKPlugins.gcfbrowser.name() );
		if (!didShow) {
			GCThrowException.throwException("Plugin not loaded "+WKPlugins.gcfbrowser.name());
		}
	}
	
	public void openCountBooksShared() {
		CountBooksPlugin cb = getCountBooks();
		if (cb == null) return;
		cb.getController().onBtnOpenClick(null);
	}

	

	/**
	 * Tells plugins the project is closing, stops the engine and the sparkline thread, closes
	 * popups and then the main stage.
	 */
	public void shutdown() {
		this.pluginManager.projectWasClosed( this.getCurrentProject() );
		engine.shutdown();
		this.sparkLinesMaker.interrupt();
		this.popupWindows.closeAll();
		this.stage.close();
	}

	/**
	 * Only a SecurityException counts as not signed in: it is shown to the user and, when asked,
	 * the Sign In page of program options opens. Other exceptions propagate.
	 */
	public boolean ensureSignedIn(String title, boolean onErrorOpenProgramOptions) {
		try {
			this.engine.gcSignIn.assertSignedIn();
			return true;
		}
		catch (SecurityException ex) {
			this.popup.error(this, title, ex);
			if (onErrorOpenProgramOptions) {
				//either they arent signed in or the token has expired
				showProgramOptions_SignIn();
			}
			return false;
		}
	}


	public void showFileInExplorer(File f) throws Exception {
		this.fs.showFileInExplorer(f);
	}

	public void showFileWorkbench(boolean selectFirstFile) {
		// The main scene is always put back, because screens such as the chooser replace the
		// stage's scene.
		stage.setScene(scene_main);
		PsSingleProject project = null;
		GCFileManagerCurrentProject cp = getCurrentProject();
		if (cp != null) {
			project = cp.getPs();
			ConfigurableItems colConfig = cp.getWorkbenchColumns();
			// A project with no workbench columns gets the reporting field set. Columns are
			// rebuilt only when the config changed or the tree has none yet, and the changed flag
			// is then cleared so the next show skips the rebuild.
			if (colConfig.size() == 0) {
				List<String> cols = GCFileManagerEditProjectController.getColumns(WKFileFieldSet.reporting);
				colConfig.setAll(cols);
			}
			if (colConfig.hasChanged() || (! filesController().filesTreeView.hasColumns()) ) {
				filesController().reloadFileColumns(colConfig);
				colConfig.clearChangedFlag();
			}
			this.resetWorkbenchRowFilter( cp.getWorkbenchRowFilter() );
		}
		else {
			GCFileManagerEditProjectController.getColumns(WKFileFieldSet.reporting);
			this.resetWorkbenchRowFilter(null);
		}


		this.projectFiles.setTitle( project != null ? project.info().getName() : null );
		_showScreen(
				projectFiles,
				false);

		// The navigator buttons are selected, the first file is selected on request, and first-use
		// setup pops up when showFirstRunOptions says so.
		this.controller_Main.navigatorController.setButtonsSelected(true);
		if (selectFirstFile) {
			filesController().filesTreeView.selectFirstFile();
		}

		if (showFirstRunOptions()) {
			this.popupWindows.showSetupFirstUse();
		}
	}

	/**
	 * The table refresh is skipped before the workbench loads, but the row filter reset still
	 * needs a current project.
	 */
	public void refreshWorkbenchFileTable() {
		if (this.projectFiles.controller != null) {
			filesController().filesTreeView.refresh();
		}
		this.resetWorkbenchRowFilter( getCurrentProject().getWorkbenchRowFilter() );
	}


	/**
	 * Only file results are handled: the file is highlighted on the map screen or selected in the
	 * workbench, depending on which screen is showing; any other screen ignores it.
	 */
	public void selectSearchedText(GCFileManagerSearchTextController.SearchRecordType recordType, String objectID) {
		if (recordType == GCFileManagerSearchTextController.SearchRecordType.file) {
			if (this.controller_Main.getCurrentScreen() == this.projectMap.root) {
				this.projectMap.controller.highlightFile(objectID);
			}
			else if (this.controller_Main.getCurrentScreen() == this.projectFiles.root) {
				selectFile(objectID);
			}
		}
	}

	/**
	 * Does nothing before the workbench controller is loaded; a null filter is passed on as is.
	 */
	protected void resetWorkbenchRowFilter(GCFileManagerCurrentProject.WorkbenchRowFilter workbenchRowFilter) {
		if (this.projectFiles.controller != null) {
			filesController().fileFiltersController.helper.setValues(workbenchRowFilter);
		}
	}


	public boolean selectFile(String fileName) {
		if (this.projectFiles.controller == null) return false;
		return this.filesController().selectFile(fileName);
	}

	public boolean selectFile(RawTrafficDataFilename fileName) {
		return this.filesController().selectFile(fileName);
	}

	/**
	 * Prompts for a GCF URI and imports the data it points to.
	 */
	public void showImportFileFromCloud() {
		GCFURISearch search = getGCFURISearch();
		GC_Traffic_Config svc = this.engine.config.getGCTraffic();
		String uriExample = null;
		String lastURI = search.getLastURI();
		if (lastURI != null) {
			uriExample = lastURI;
		}
		else if (svc.hasStations()) {
			GCFDomain d = GCFDomain.createSupplierDomain( svc.countryCode(), svc.serviceID );
			uriExample = d.toString();
		}
		else {
			uriExample = "gcf://";
		}
		String gcf_uri_address = this.popupWindows.showGCURI(uriExample);
		// Null means the user cancelled the prompt.
		if (gcf_uri_address == null) return;
		try {
			List<File> f = createFileImportHelper().importOneGCFUri(gcf_uri_address, true);
			if (f.size() > 0) {
			}
		}
		catch (Throwable ex) {
			// Any failure, checked or not, is shown against the URI that was entered.
			this.popup.error(gcf_uri_address, "Failed to load data", ex);
		}
	}

	public FileImportHelper createFileImportHelper() {
		// The default helper uses a debug predicate built from this application as its callback.
		return createFileImportHelper( GCFMCallbackFactory.newDebugPredicate(this) );
	}
	public FileImportHelper createFileImportHelper(Predicate<Object> callback) {
		return new FileImportHelper(this, callback);
	}
	

	public void showMessageLog() {
		this.popupWindows.popoutSystemMessages();
	}


	/**
	 * A shell with its own Scene (here only the chooser) replaces the stage's scene, and root is
	 * set to null so the main controller's content stays as it is. Other shells have their root
	 * placed inside the main scene. The title and help ID are updated either way.
	 */
	private void _showScreen(GCFileManagerControllerShell<?> cs, boolean canBack) {
		Parent root = cs.root;
		if (cs.scene != null) {
			this.stage.setScene(cs.scene);
			root = null;
		}
		_showScreen(root, canBack, cs.getScreenTitle(), new DefaultStringContextSensitiveHelpID(cs.helpID));
	}

	/**
	 * The title reads, for example, "<cobrand> - <long product name> - Timeframes"; the cobrand
	 * part is left out when there is no cobrand name, and the last part when screenTitle is null.
	 */
	private void _showScreen(Node p, boolean canBack, String screenTitle, ContextSensitiveHelpID helpID) {
		StringBuilder t = new StringBuilder();
		if (COBRANDING.getName() != null) {
			t.append(COBRANDING.getName()); t.append(" - ");
		}
		t.append(GCFReaderApplication.VERSION.getLongProductName());
		if (screenTitle != null) {
			t.append(" - ");
			t.append(screenTitle);
		}
		stage.setTitle(t.toString());
		this.currentHelpID = helpID;
		if (p != null) {
			this.controller_Main.changeElement(p, canBack);
		}
	}

	/**
	 * Each entry opens the settings screen at a fixed page index from 0 to 6 given to selectPage;
	 * the plain entry opens page 3, the tools configuration.
	 */
	public void showProgramOptions() {showProgramOptions_ConfigureTools();}	
	public void showProgramOptions_SignIn() {_showProgramOptions(0);}
	public void showProgramOptions_ProxySettings() {_showProgramOptions(1);}
	public void showProgramOptions_LicenseStatus() {_showProgramOptions(2);}
	public void showProgramOptions_ConfigureTools() {_showProgramOptions(3);}
	public void showProgramOptions_ProjectPaths() {_showProgramOptions(4);}
	public void showProgramOptions_FactorStore() {_showProgramOptions(5);}
	public void showProgramOptions_ClassSchemes() {_showProgramOptions(6);}
	private void _showProgramOptions(int pageID) {
		this.programOptions.controller.selectPage(pageID);
		_showScreen(this.programOptions, true);
	}


	public void showExport() {
		// Export of the selected file with default choices; the single and multi variants pass a
		// select ID and filter code, and the multi variant also passes a where clause and no file.
		this.popupWindows.showExport(uiState.fileSelectionManager.getFile(), null, null, null, null, null);
	}
	public void showExportSingle(String selectID, String filterCode) {
		this.popupWindows.showExport(uiState.fileSelectionManager.getFile(), true, selectID, filterCode, null, null);
	}
	public void showExportMulti(GCFileManagerCurrentProject.WorkbenchRowFilterData filterCodeData) {
		this.popupWindows.showExport(null, false, filterCodeData.selectID, filterCodeData.filterCode,
				filterCodeData.whereName, filterCodeData.whereValue);
	}
	public SimpleTextSearchDB getProjectTextSearch() {
		final File dir = this.engine.config.getProjectTextIndexDir();
		// The index folder is created when missing; mkdir does not create missing parents.
		dir.mkdir();
		return this.engine.createSimpleTextSearchDB(dir, null);
	}
	public GCFURISearch getGCFURISearch() {
		return new GCFURISearch( this.engine.config.getGCFBrowserCacheDir() );
	}

	/**
	 * Open popups close first. With no projects at all, the blank project wizard opens instead of
	 * the chooser. Otherwise the chooser is shown and the project list is loaded afterwards
	 * through runLater, so the screen appears before its rows fill in.
	 */
	public void showChooseProject(boolean addCancelButton) throws Exception {
		this.popupWindows.closeAll();
		if (this.engine.projects.hasProject() == false) {
			NewProjectWizardEnum.blank.create(this).show(true);
			return;
		}
		_showScreen(chooseProject, true);
		GetProjectsForChooseProject gp = new GetProjectsForChooseProject(engine.projects);
		gp.projectReceiver = chooseProject.controller.getProjectReceiver(
			getCurrentProject(), addCancelButton
			, this.onUserSelectedSharedProject()
			, false );
		gp.onProjectLoadError = chooseProject.controller.getProjectReceiverOnError();
		runLater.accept( gp );
	}

	/**
	 * Runs the project search with the chooser's receiver and error callback. A failure is kept in
	 * error instead of thrown, and a receiver that is AutoCloseable is closed after the search.
	 */
	static class GetProjectsForChooseProject implements Runnable {
		Predicate<PsSingleProject> projectReceiver;
		BiConsumer<Long,Exception> onProjectLoadError;
		private final GCFProjectSearch projectSearch;
		private Exception error;
		private List<PsSingleProject> projects;
		GetProjectsForChooseProject(GCFProjectSearch p) {this.projectSearch=p;}
		public void run() {
				try {
					exec();
				}
				catch (Exception e) {
					this.error = e;
				}
		}
		private void exec() throws Exception {
			this.projects = this.projectSearch.getProjects(projectReceiver, onProjectLoadError);
			if (this.projectReceiver instanceof AutoCloseable) {
				AutoCloseable ac = (AutoCloseable) projectReceiver;
				ac.close();
			}
		}
	};

	/**
	 * Does nothing without a current project. A plugin ID opens the plugin options section of the
	 * edit screen.
	 */
	public void showEditProject(String pluginID) {
		GCFileManagerCurrentProject project = getCurrentProject();
		if (project == null) return;
		this.editProject.controller.setProject(project.getPs(), project.getLocalSettings(), pluginID);
		if (pluginID != null) {this.editProject.controller.showPluginOptions();}
		_showScreen(this.editProject, true);
	}

	/**
	 * The display section is picked before showEditProject loads the project, and the toolbar
	 * variant below works the same way.
	 */
	public void showDisplayOptions() {
		this.editProject.controller.showDisplayOptions();
		showEditProject(null);
	}

	public void showDisplayToolbar() {
		this.editProject.controller.showDisplayToolbar();
		showEditProject(null);
	}

	/**
	 * The timeframes screen is filled from the current project before it is shown.
	 */
	public void showTimeframes() {
		this.timeframes.controller.initSupplierAsProject( this.getCurrentProject() );
		_showScreen(timeframes, true);
	}

	/**
	 * Loads the project's timeframes and default video folder; a failure is reported and the
	 * screen is not shown.
	 */
	public void showVideoSetup() {
		try {
			List<Timeframe> tfs = getCurrentProject().getPs().timeframes().getTimeframes();
			File vidDir = this.getCurrentProject().getKeyFiles().getVideoDefaultDir();
			videosetup.controller.initData( vidDir, tfs );
		}
		catch (Exception e)
		{
			this.handleException(e, "showVideoSetup");
			return;
		}
		_showScreen(videosetup, true);
	}

	/**
	 * The table is refreshed for the file selected in the workbench, or for none, and a failure
	 * keeps the screen hidden.
	 */
	public void showDimensionalAnalysis(boolean useForWIMCalibration) {
		try {
			final FilesTableRowWrapper_File selectedFileInWorkbench =
				this.getUIState().fileSelectionManager.getFile();
			dimensionalAnalysis.controller.refreshTable(
				selectedFileInWorkbench != null ? selectedFileInWorkbench.fileName : null,
				useForWIMCalibration
			);

		}
		catch (Exception e)
		{
			this.handleException(e, "DimensionalAnalysis refreshTable");
			return;
		}
		_showScreen(this.dimensionalAnalysis, true);
	}

	/**
	 * The flag picks global or local script source; the editor is shown through its show call.
	 */
	public void showScriptEditor(String command, boolean source_is_global_or_local) {
		scriptpane.setCommand(command, source_is_global_or_local);
		scriptpane.show(true);
	}

	public GCFMExecutable.CommandCallback getScriptEditorCallback() {
		return this.scriptpane.getCallback();
	}

	public void showCombineAndTrim() {
	
	}
	public void showVerifyDataContract() {
		
	}

	public void showAddNewFile()
	{
		// The annotate screen serves both new and duplicate files; the mode and the title key are
		// set before it is shown.
		this.annotateFile.controller.setForNew();
		this.annotateFile.setTitleResourceID("menu.file.createfile");
		_showScreen(this.annotateFile, true);
	}

	public void showDuplicateFile()
	{
		this.annotateFile.controller.setForDuplicate(
			this.getUIState().fileSelectionManager.getFile());
		this.annotateFile.setTitleResourceID("GCFileManagerExport.duplicatefile");
		_showScreen(this.annotateFile, true);
	}

	/**
	 * Returns true only when the dialog closes with OK.
	 */
	public boolean showDataSelector(GCFileSelector record) {
		this.debug("Popup the Data Selector "+(record.ID != null ? "Edit" : "New"));
		DataSelectorPane pane = new DataSelectorPane(this, record);
		return pane.show(true) == Dialog.DialogResult.OK;
	}

	/**
	 * A null pane means there is nothing to plot, and the user is alerted with error 103; a build
	 * failure goes to the main controller. The pane is embedded with the shell's title and help ID
	 * without replacing the scene.
	 */
	public void showProjectTimeLines(boolean updateWithHeaderOrBody) {
		Parent scrollPane = null;
		ScrollPane pane = null;
		try {
			pane = projectTimeLines.controller.createScrollPane(updateWithHeaderOrBody);
		} catch (Exception ex) {
			this.controller_Main.handleError(ex);
			return;
		}
		if (pane == null) {
			this.popup.alert(
				resources.getResourceMessage("navbar.filetimelines"),
				resources.getErrorMessage(103)
			);
			return;
		}
		scrollPane = pane;
		_showScreen(scrollPane, false, projectTimeLines.getScreenTitle(), new DefaultStringContextSensitiveHelpID(projectTimeLines.helpID));
	}

	public void showCountbooksDesigner() {
		try
		{
			this.pluginManager.invokeTool( WKPlugins.countbooks.name() );
		}
		catch (Exception ex) {
			this.controller_Main.handleError(ex);
		}
	}

	/**
	 * Returns false when the plugin cannot be invoked, including on any exception.
	 */
	public boolean showGCFBrowser() {
		try
		{
			return this.pluginManager.invokeTool( WKPlugins.gcfbrowser.name() );
		}
		catch (Exception e) {
			return false;
		}
	}


	public final WebLocalFiles webLocalFiles() {
		return this.engine.config.webLocalFiles;
	}



	/**
	 * When the user is not signed in, ensureSignedIn shows the error and opens the Sign In page,
	 * and then GCThrowException.YouMustSignIn is called. Project-format documents use the CRM
	 * projects client; every other format uses the HTTP sharing endpoint with the user's token and
	 * the user agent. Both get the user ID and the gcfilemanager app ID.
	 */
	public SharingClient newSharingClient(final SharedDocFormat format) throws Exception {
		boolean ok = ensureSignedIn("Sharing", true);
		if (!ok) {
			GCThrowException.YouMustSignIn();
		}
		SharingClient result = null;
		if (format == SharedDocFormat.gcfreaderproject) {
			result = new SharingClient_ProjectsFromCRM(this.engine.crm);
		}
		else {	
			result = new SharingClientSimpleHTTP(
				this.engine.crm.getGCSharingEndpoint(),
				this.engine.createHttpUtils(), this.engine.createGCFReaderWebLoader(),
				engine.user.getToken(), getUserAgent()
			);
		}
		result.setUserID( engine.getUserID );
		result.setAppID( "gcfilemanager" );
		return result;
	}

	public void showProjectMap(boolean forceRebuild) {
		try {
			long projectID = this.getUIState().getCurrentProjectID();
			// A negative current project ID means no project, so nothing is shown.
			if (projectID < 0) return;
			
			File fM = this.getCurrentProject().getProjectMap(forceRebuild);
			
			_showScreen(projectMap, false);


			// Road search is offered only when the GC Traffic domain bounds are set.
			boolean canShowRoadSearch =
				this.engine.config.getGCTraffic().domainBounds().isSet();

			this.projectMap.controller.loadWebsiteFromFile(
				fM,
				canShowRoadSearch
			);
		}
		catch (Exception ex) {
			this.controller_Main.handleError(ex);
		}
	}

	public final ShowScriptEditorWithLocalSource onShowScript = new ShowScriptEditorWithLocalSource(this);
	private final BiConsumer<String, WKTagIDs> onTagFile = new DoTagFile(this);

	public final LastGaspErrorHandler errorHandler;


	/**
	 * accept and runlater queue the editor on the FX thread through runLater and ignore null
	 * commands; showModal opens it right away in the caller's thread. Both use local source.
	 */
	public static class ShowScriptEditorWithLocalSource implements Consumer<String> {
		private final GCFileManager gcfm;
		private ShowScriptEditorWithLocalSource(GCFileManager gcFileManager) {
			this.gcfm = gcFileManager;
		}
		final boolean source_is_global_or_local = false;
		public void accept(String cmd) {runlater(cmd);}
		public void runlater(String cmd) {
			if (cmd == null) return;
			runLater.accept(
				new Runnable() {
					public void run() {
						gcfm.scriptpane.setCommand(cmd, source_is_global_or_local);
						gcfm.scriptpane.show(true);
					}
				}
			);
		}
		public void showModal(String cmd) {
			gcfm.scriptpane.setCommand(cmd, source_is_global_or_local);
			gcfm.scriptpane.show(true);
		}
	}

	/**
	 * Does nothing for a null row. The converter gets the file's name, size and header, plus
	 * callbacks to open the script editor and to tag the file.
	 */
	public void showDetectionsToVehicles(FilesTableRowWrapper_File f) throws Exception {
		if (f == null) return;
		this.popupWindows.showDet2VehicleConverter(
			f.fileName, f.fileSize, f.header(),
			onShowScript, onTagFile
		);
	}

	/**
	 * The RoadRunner3 screen loads its FXML from an absolute resource path on first use and is
	 * then reused.
	 */
	public void showDownloadRoadRunner3Download() throws Exception {
		if (this.roadRunner3Download.controller == null) {
			this.roadRunner3Download.init("/solvedex/filemanager/surveys/rr3/RoadRunner3Download.fxml");
		}
		this.roadRunner3Download.controller.initForDownload(null, this.messageLog.newBiCallback());
		_showScreen(this.roadRunner3Download, false);
	}

	public void showDownloadRoadRunner3Setup() throws Exception {
		if (this.roadRunner3Setup.controller == null) {
			this.roadRunner3Setup.init("/solvedex/filemanager/surveys/rr3/RoadRunner3Setup.fxml");
		}
		this.roadRunner3Download.controller.initForDownload(null, this.messageLog.newBiCallback());
		_showScreen(this.roadRunner3Download, false);
	}

	/**
	 * Tags a workbench file by name and keeps accepted and recount exclusive: adding one removes
	 * the other, and any other tag passes -1, so nothing is removed. Unknown names are ignored,
	 * and so are tagging errors.
	 */
	private static class DoTagFile implements BiConsumer<String, WKTagIDs> {
		private final GCFileManager gcfm;
		DoTagFile(GCFileManager gcFileManager) {
			this.gcfm = gcFileManager;
		}
		public void accept(String fileName, WKTagIDs addTagID) {
			if (fileName == null) return;
			FilesTableRowWrapper_File f = this.gcfm.getUIState().getFileFromName(fileName);
			if (f == null) return;
			int removeTagID = -1;
			if (addTagID == WKTagIDs.accepted) {
				removeTagID = WKTagIDs.recount.ordinal();
			}
			else if (addTagID == WKTagIDs.recount) {
				removeTagID = WKTagIDs.accepted.ordinal();
			}
			try {
				tagfile.execTag(f, addTagID.ordinal(), null, removeTagID, this.gcfm);
			}
			catch (Exception e) {
			}
		}
	}


	public final MapProtocolHandler mapProtocol = new MapProtocolHandler(this);
	public final GCFMPerformanceMonitor performanceMonitor = new GCFMPerformanceMonitor();
	public final FileOpener fileOpener = new FileOpener(this);

	
	/**
	 * Errors are shown through the main controller with a context object, such as a URL or class
	 * name.
	 */
	public void handleException(Throwable ex, Object context) {
		this.errorHandler.handleException(ex, context);
	}

	/**
	 * Errors raised before controller_Main exists are dropped, since there is no screen to show
	 * them.
	 */
	public static class LastGaspErrorHandler implements Consumer<Throwable> {
		private final GCFileManager parent;
		LastGaspErrorHandler(GCFileManager p) {this.parent=p;}
		public void handleException(Throwable ex, Object context) {
			if (this.parent.controller_Main != null) {
				this.parent.controller_Main.handleError(ex, context);
			}
		}
		public void accept(Throwable t) {
			if (this.parent.controller_Main != null) {
				this.parent.controller_Main.handleError(t, null);
			}
		}
	}

	public void info(Object info) {
		this.controller_Main.info(info);
	}

	/**
	 * Menu action for a plugin entry; any exception from show goes to the plugin's own handler.
	 */
	abstract static class PluginMenuEvent implements EventHandler<ActionEvent> {
		
		protected final GCFileManagerPluginWrapper pluginContext;
		protected final String title;
		public PluginMenuEvent(GCFileManagerPluginWrapper g, String title) {
			this.pluginContext = g;
			this.title = title;
		}
		public void handle(ActionEvent event) {
			try {
				show();
			}
			catch (Exception ex) {
				pluginContext.handleException(ex, "Show plugin screen");
			}
		}
		public abstract void show() throws Exception;
	}
	static class PluginToolsMainMenuEvent extends PluginMenuEvent {
		public PluginToolsMainMenuEvent(GCFileManagerPluginWrapper g) {super(g,null);}
		/**
		 * A Scene from the plugin opens in its own application-modal window titled with the
		 * plugin's name and version, and this call waits until it closes. A Node is placed inside
		 * the main window under the plugin's first tools title. Null or any other type is ignored.
		 */
		public void show() throws Exception {
			final GCFReaderApplicationUser user = this.pluginContext.fm.getUIState().getUser();
			final Object scene = this.pluginContext.plugin.showScene(this.pluginContext.fm.getCurrentProject(), user);
			if (scene != null) {
				if (scene instanceof javafx.scene.Scene) {
					javafx.scene.Scene s = (javafx.scene.Scene) scene;
					Stage stage = new Stage();
					stage.setTitle(
						this.pluginContext.plugin.getName() + " ["+
						this.pluginContext.plugin.getVersion()+"]");
					stage.initModality(Modality.APPLICATION_MODAL);
					stage.setScene(s);
					stage.showAndWait();
				}
				else if (scene instanceof javafx.scene.Node) {
					javafx.scene.Node n = (javafx.scene.Node)scene;
					this.pluginContext.fm._showScreen(n, true,
						this.pluginContext.getTitle(PluginMenu.tools, 0),
						this.pluginContext.getHelpID()
					);
				}
			}
		}
	}
	static class PluginFileMenuEvent extends PluginMenuEvent {
		public PluginFileMenuEvent(GCFileManagerPluginWrapper g, String title) {
			super(g,title);
		}
		public void show() throws Exception {
			this.pluginContext.plugin.activateFileMenu(this.title);
		}
	}
	static class PluginToolsOtherMenuEvent extends PluginMenuEvent {
		public PluginToolsOtherMenuEvent(GCFileManagerPluginWrapper g, String title) {
			super(g,title);
		}
		public void show() throws Exception {
			this.pluginContext.plugin.activateToolsMenu(this.title);
		}
	}
	static class PluginHelpMenuEvent extends PluginMenuEvent {
		public PluginHelpMenuEvent(GCFileManagerPluginWrapper g, String title) {
			super(g,title);
		}
		public void show() throws Exception {
			this.pluginContext.plugin.activateHelpMenu(this.title);
		}
	}

	/**
	 * Asks for the recipient's email; null cancels. A missing coordinate is replaced with a
	 * default one. With no docID a new shared document is created from the content, and a failure
	 * is reported against the email. The document is then shared as writeable, and its ID is
	 * returned.
	 */
	public String showSharingToUser(String promptTitle, String docID, SharedDocFormat docFormat, String docTitle, LatLongCoordinate coordinate, File content, String helpID) throws Exception {
		String email = this.popup.promptString(
			promptTitle != null ? promptTitle : "Share document with user",
			new String[] {"Enter registered email address"},
			"user@mail.example", true, helpID );
		if (email == null) return null;

		if (coordinate == null) coordinate = new LatLongCoordinate();
		boolean writeable;

		SharedDoc sd = null;
		SharingClient sc = newSharingClient(docFormat);
		if (docID == null) {
			sd = sc.createSharedDoc(docFormat, docTitle, coordinate, content);
			boolean ok = (sd != null);
			if (!ok) {
				this.controller_Main.handleError( new Exception("Document could not be shared"), email );
				return null;
			}
			docID = sd.ID;
		}
		else {
			sd = new SharedDoc(docID);
		}
		writeable = true;
		sc.shareTo(docID, email, writeable);
		this.info("Document was shared with "+email);
		return docID;
	}

	/**
	 * Failures to open the browser are reported with the URL as context.
	 */
	public void showExternalBrowser(String url) {
		try {
			this.fs.externalBrowser.show(url);
		}
		catch (Exception e) {
			handleException(e, url);
		}
	}

	/**
	 * Adds two restart lines after the given labels, for example two labels give a four-line
	 * prompt. On yes, the file system writes a restart script for the config and user folders and
	 * runs it. This instance shuts down only when a process was started; errors are shown as info,
	 * and the app then keeps running.
	 */
	public void promptRestart(final String TITLE, String...labels) {
		final String PLEASE_RESTART_1 = "This will take effect after you restart this application";
		final String PLEASE_RESTART_2 = "Restart now?";
		String[] alertLabels = null;
		if (labels != null) {
			alertLabels = new String[ labels.length + 2 ];
			System.arraycopy(labels, 0, alertLabels, 0, labels.length);
			alertLabels[ alertLabels.length - 2 ] = PLEASE_RESTART_1;
			alertLabels[ alertLabels.length - 1 ] = PLEASE_RESTART_2;
		}
		else {
			alertLabels = new String[] { PLEASE_RESTART_1, PLEASE_RESTART_2 };
		}
		boolean shouldRestart = this.popup.confirm(TITLE, alertLabels);
		if (shouldRestart) {
			Process didRestart = null;
			try {
				final GCFileManagerFileSystem fs = this.fs;
				final File configDir = engine.config.getConfigDir();
				final File restart_bat = fs.printRestartCommand(configDir, GCFReaderConfiguration.getUserDir());
				if (restart_bat != null) {
					didRestart = this.fs.exec(restart_bat.getAbsolutePath(), (String[]) null);
				}
			}
			catch (Exception ex) {
				this.info(ex);
			}
			if (didRestart != null) {
				this.shutdown();
			}

		}
	}

	public void showStreetView(Double lat, Double lng) {
		// The street view URL for the coordinate comes from the maps config.
		String url = this.engine.config.googleMaps.getStreetView(lat, lng);
		this.showExternalBrowser(url);		
	}

	public void showExternalBrowser(File f) {
		this.showExternalBrowser( "file://" + f.toURI().getPath() );
	}

	/**
	 * True opens the GC Traffic map page for the station at the coordinate; false opens its
	 * CountBooks page.
	 */
	public void openGCTraffic(String stationID, double lat, double lng, boolean mapOrCountBooks) {
		GC_Traffic_Config gcTraffic = this.engine.config.getGCTraffic();
		String url = mapOrCountBooks
			? gcTraffic.getUrl(stationID, lat, lng)
			: gcTraffic.getCountBooksUrl(stationID);
		this.showExternalBrowser(url);
	}

	/**
	 * Opens help for the screen last shown through _showScreen.
	 */
	public void openHelpTopic() {
		openHelpTopic( this.getCurrentHelpID() );
	}
	public void openHelpTopic(String helpid) {
		this.showExternalBrowser( this.engine.config.helpDocSite(helpid) );
	}
	public void openFragmentHelp(boolean numericOrListing, String fragID) {
		// The fragment URL is built by the config from the fragment ID.
		this.showExternalBrowser( this.engine.config.getHelpFragment(fragID) );
	}

	/**
	 * Delegates to the file system, which runs the file in its OS-specific way.
	 */
	public boolean exec(File path) throws Exception {
		return this.fs.execFile(path);
	}
	
	@Override
	public String toString() {
		return "GCFileManager";
	}

}
