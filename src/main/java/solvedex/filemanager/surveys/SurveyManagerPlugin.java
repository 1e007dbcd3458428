/*
 * Plugs a field-team survey screen into the file manager. init loads the FXML view and its
 * controller, registers menu entries and the per-project properties, builds the file-backed data
 * store and starts a background transfer worker. The transfer_dir property selects the worker: a
 * value that names a relay service gives relay transfer, and anything else gives local file system
 * transfer. The receiveTransfer methods update the controller's status text and the shared error
 * and idle counters. A property change stops the running worker and starts a new one, while
 * closing the project or shutting down only stops it.
 */
package solvedex.filemanager.surveys;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.TrafficServerAddressingHelper;
import solvedex.fieldteam.surveys.EventFileCodec;
import solvedex.fieldteam.surveys.FieldTeamEvent;
import solvedex.fieldteam.surveys.FieldTeamJourney;
import solvedex.fieldteam.surveys.RoadTextureType;
import solvedex.fieldteam.surveys.TubeSurveyFailureType;
import solvedex.filemanager.ContextSensitiveHelpID;
import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.plugins.GCFileManagerPlugin;
import solvedex.filemanager.plugins.GCFileManagerPluginContext;
import solvedex.filemanager.plugins.PluginProjectProperty;
import solvedex.filemanager.plugins.tsuplink.GCTrafficPath;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.GCFReaderApplicationUser;
import solvedex.gcfreader.GCSignInErrorCode;
import solvedex.gcfreader.config.GC_Traffic_Config;
import solvedex.gcfreader.config.RelayService_Config;
import solvedex.project.PsSingleProject;
import solvedex.relayapi.WKRelayServiceEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;

public class SurveyManagerPlugin implements GCFileManagerPlugin {

	@Override public String toString() {
		return getName() + " Plugin";
	} 
	
	@Override
	public String getID() {
		return "fieldteam";
	}
	
	@Override public String getName() {
		return "Field Team";
	}
	@Override public String getVersion() {
		return "1.25";
	}	
	/**
	 * Never overridden here, so it always reports metric; subclasses can override it.
	 */
	protected boolean useMetric() {
		return true;
	}

	/**
	 * Set only in init, and every method that reads settings or the engine goes through it, so
	 * none of them may run before init.
	 */
	protected GCFileManagerPluginContext context;
	
	public GCFReaderApplication getEngine() {
		return context.getEngine();
	}

	private Parent rootSurveyManager;
	
	@Override
	public GCFileManagerPluginContext getContext() {
		return context;
	}

	/**
	 * The FXML controller for the survey view, shared with isTransferPaused and the
	 * receiveTransfer methods, which read the selected date and write status text.
	 */
	protected SurveyManagerController controllerSurveyManager;
	private Scene ftMainDialog; 
	public SurveyManagerDataStore_File dataStore;
	protected TransferToServer_Abstract transfer;
	private Thread transferTh;
	
	@Override public void init(GCFileManagerPluginContext ctx) throws Exception {
		
		FXMLLoader loader = ctx.getFileManager().resources.newFXMLLoader("/solvedex/filemanager/surveys/SurveyManager.fxml");
		
		// The controller exists only after load, so setPlugin must follow it.
		rootSurveyManager = (Parent)loader.load();
		
		controllerSurveyManager = (SurveyManagerController)loader.getController();
		controllerSurveyManager.setPlugin(this);
		ftMainDialog = new Scene(rootSurveyManager,800,600);		

		// Assigned before the menu, attribute and data store calls and before
		// restartTransferThread, because all of them read context.
		context = ctx;
		context.addToMenu(getName(), TEAM_SCHEDULE);
		context.addToToolsMenu(DOWNLOAD_COUNTERS);
		context.addToFileMenu(CHOOSE_PROJECT);
		
		// Registers one property per enum constant, each carrying the defaults that the constant's
		// setupProp fills in.
		for (SurveyManagerPluginProps p : SurveyManagerPluginProps.values()) {
			PluginProjectProperty prop = p.newPluginProjectProperty();
			context.addToAttributes(prop);
		}
		
		dataStore = new SurveyManagerDataStore_File(context, context.getFile("_vehicles"), context.getFile("temp"));
		
		restartTransferThread();
	}

	
	@Override public Object showScene(GCFileManagerCurrentProject project, GCFReaderApplicationUser user) throws Exception {
		// The sign-in result is not inspected; refresh runs whether or not auto sign-in succeeded.
		GCSignInErrorCode code = null;
		if (!user.getIsSignedIn()) {
			code = context.getEngine().gcSignIn.autoSignIn();
		}
		
		controllerSurveyManager.refresh();
		
		return rootSurveyManager;
	}
	
	public PauseReason isTransferPaused() {
		// The date test runs first, so a day other than today reports selecteddateisnottoday even
		// when no vehicle is set.
		boolean selectedDateIsToday = this.controllerSurveyManager.getSelectedDate() == dataStore.today();
		if (!selectedDateIsToday) {
			return PauseReason.selecteddateisnottoday; }
		boolean vehicleIsSet = this.dataStore.hasCurrentVehicle();
		if (!vehicleIsSet) {
			return PauseReason.vehiclenotselected;
		}
		return PauseReason.notpaused;
	}

	
	private String TEAM_SCHEDULE = "Team Schedule";	
	private String CHOOSE_PROJECT = "Choose Day";
	
	private String DOWNLOAD_COUNTERS = "Download From RR3 Counters";

	@Override public void activateHelpMenu(String menuTitle) {
		try {
			// Compared ignoring case against the label registered in init; any other title does
			// nothing.
			if (menuTitle.equalsIgnoreCase(TEAM_SCHEDULE)) {
				String url = getTeamSchedule(context.getGeneralAttributes());
				if (url != null) {
					context.getFileManager().fs.externalBrowser.show(url);
				}
			}
		} catch (Exception e) {
			context.getFileManager().handleException(e, "showHelp " + menuTitle);
		}
	}
	
	@Override
	public void activateToolsMenu(String menuTitle) {
		
		// Uses an exact, case-sensitive match, unlike activateHelpMenu.
		if (!menuTitle.equals(DOWNLOAD_COUNTERS)) {
			return;
		}
		try {
			context.getFileManager().showDownloadRoadRunner3Download();
		} catch (Exception e) {
			context.getFileManager().handleException(e, "showHelp " + menuTitle);
		}
	}
	
	
	@Override public void activateFileMenu(String menuTitle) {
		try {
			FTProjectID projectID = new FTProjectID(2021,3,26);
			// Any failure here is ignored, so the project listing below still runs.
			context.getEngine().createProjectWithKnownProjectID(projectID.toGCID(), "Field Team "+projectID.toString(), projectID.getTime());
		} catch (Exception e) {
		}
		FilterProject projects = new FilterProject();
		context.listProjects(projects);
		for(PsSingleProject p : projects) {
			System.out.println(p.info().getName());
		}
	}
	
	/**
	 * Acts as both filter and collector: each test call that accepts a project also stores it, so
	 * iterate only after listProjects has run, and a reused instance keeps the projects from
	 * earlier calls.
	 */
	static class FilterProject implements Predicate<PsSingleProject>, Iterable<PsSingleProject>{
		private final List<PsSingleProject> projects = new ArrayList<>();
		@Override
		public boolean test(PsSingleProject p) {
			long projectID = p.info().getGCProjectID();
			boolean isOK = FTProjectID.isValid(projectID);
			if (isOK) {
				projects.add(p);
			}
			return isOK;
		}
		@Override
		public Iterator<PsSingleProject> iterator() {
			return projects.iterator();
		}
	}

	@Override
	public void closedProject(GCFileManagerCurrentProject project) throws Exception {
		
		// Closes both RR3 windows before stopping the transfer worker; shutdown reuses this with a
		// null project, which is safe because the project is never read.
		controllerSurveyManager.rr3Setup.close();
		controllerSurveyManager.rr3Download.close();
		
		if (transfer != null) {
			transfer.stopNow();
		}
	}

	/**
	 * Resends every .txt event in a directory through the relay; events that fail to wrap or send
	 * are printed and skipped. The cast below requires transfer to be the relay variant, so it
	 * throws ClassCastException when a local directory is configured.
	 */
	public void test(String vehicleID, String dir) throws Exception {
				
		File messageDir = new File(dir); 
		List<FieldTeamEvent> events = EventFileCodec.decodeDir(messageDir, ".txt");
		List<FTEventMessageWithFile> listOfEventProps = new ArrayList<>();
		for (FieldTeamEvent e : events) {
			try {
				FTEventMessageWithFile ep = new FTEventMessageWithFile(vehicleID, e, messageDir);
				listOfEventProps.add(ep);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		TransferToServer_TSRelay t = (TransferToServer_TSRelay)transfer;
		for (FTEventMessageWithFile e : listOfEventProps) {
			String time = e.getTimeStr();
			System.out.println(time);
			try {
				t.sendOneEvent(e);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
	}
	
	@Override public void shutdown() throws Exception {
		closedProject(null);
	}
	
	public void openTMP(int tmpID, double lat, double lng) {
		try {
			// A non-positive ID skips the plan page; for example ID 12 opens the configured base
			// URL followed by "12.html?lat=...&lng=...".
			if (tmpID > 0) {
				String url = getTMPUrl(context.getGeneralAttributes());
				context.getFileManager().fs.externalBrowser.show(url+tmpID+".html?lat="+lat+"&lng="+lng);
			}
			// A latitude of exactly zero is treated as no location, so the map page is not opened;
			// otherwise it opens as well as any plan page.
			if (lat != 0.0) {
				String googleurl = context.getEngine().config.googleMaps.getAddressFromLatLng(lat, lng);
				context.getFileManager().fs.externalBrowser.show(googleurl);
			}

		} catch (Exception e) {
			context.getFileManager().handleException(e, "OpenTMP");
		}
	}
	
	protected void setTransferLocation() {
		context.getFileManager().showEditProject(getID());
	}
	
	/**
	 * An empty or missing transfer_dir leaves both fields null, so canWork and getPath report
	 * nothing usable.
	 */
	TransferPath getTransferPath() {
		TransferPath result = new TransferPath();
		List<PluginProjectProperty> props = context.getGeneralAttributes();
		String transfer_dir = SurveyManagerPluginProps.transfer_dir.getValue(props);
		if (transfer_dir == null || transfer_dir.length() == 0) {
			return result; }
		
		WKRelayServiceEnum country = RelayService_Config.fromID(transfer_dir);
		// A value that RelayService_Config recognises as a relay service becomes that service's
		// URL; any other value is taken as a directory path, which is not checked here.
		if (country != null) {
			result.url = country.URL; return result;
		} else {
			result.dir = new File(transfer_dir);
		}
		return result;
	}
	
	/**
	 * At most one of dir and url is set by getTransferPath, and getPath prefers url when both are
	 * present.
	 */
	static class TransferPath {
		File dir;
		String url;		
		
		boolean isDir() {
			return dir != null;
		}
		boolean isUrl() {
			return url != null;
		}
		
		public String getPath() {
			if (isUrl()) {
				return url;
			}
			if (isDir()) {
				return dir.getAbsolutePath();
			}
			return null;
		}
		
		public boolean canWork() {
			if (isDir()) {
				return dir.exists();
			}
			if (isUrl()) {
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Combines the country and service IDs from the global traffic config with the chain ID from
	 * the plugin properties, which may be null.
	 */
	private GCTrafficPath getGCTrafficPath() {
		GCTrafficPath result = new GCTrafficPath();
		List<PluginProjectProperty> props = context.getGeneralAttributes();				
		GC_Traffic_Config gct = context.getEngine().config.getGCTraffic();
		result.countryID = gct.countryCode();
		result.serviceID = gct.serviceID;
		result.chainID = SurveyManagerPluginProps.transfer_chainid.getValue(props);
		return result;
	}
	
	@Override public void testProperties(List<PluginProjectProperty> properties) throws Exception {
		TransferPath transferPath = getTransferPath();
		// A configured directory that does not exist is reported by name; a relay URL passes, and
		// every other case ends at the final throw.
		if (transferPath.isDir() && !transferPath.dir.exists()) {
			throw new Exception("Transfer directory "+transferPath.dir.getAbsolutePath()+" not found");
		}
		if (transferPath.isUrl()) {
			return;
		}
		throw new Exception("Transfer path not set");
	}

	private void restartTransferThread() throws Exception {
		TransferPath tp = getTransferPath();
		if (tp.isUrl()) {
			// Any path that is not a relay URL, including an empty setting, falls back to the
			// local file system transfer.
			transfer = new TransferToServer_TSRelay(getGCTrafficPath());
		} else {
			transfer = new TransferToServer_LocalFileSystem();
		}

		// init runs before the thread starts, so the worker is configured before its run method
		// begins.
		transfer.init(this);
		
		transferTh = new Thread(transfer, "GCFM FieldTeam Transfer");
		transferTh.start();
	}
	
	@Override public void propertiesChanged(List<PluginProjectProperty> properties) throws Exception {
		// The old worker is asked to stop but not joined, so it may still be finishing while the
		// new one starts.
		if (this.transfer != null) {
			transfer.stopNow();
		}
		restartTransferThread();
	}
	
	@Override public ContextSensitiveHelpID getHelpID() {
		return null;
	}

	@Override public List<String> getDoNotShareFolders() {
		return null;
	}


	/**
	 * notpaused carries a null description, so callers must test for it before showing the text,
	 * as receiveTransferPauseStatus does.
	 */
	enum PauseReason {
		notpaused(null)
		, vehiclenotselected("Vehicle not selected")
		, selecteddateisnottoday("Selected date is not today");
		private String desc;
		PauseReason(String desc) {
			this.desc = desc;
		}
		public String getDescription() {
			return desc;
		}
	}

	public final PsSurveySequence surveySequences = new PsSurveySequence_DownloadFile(this);

	public int getTransferDays() {
		List<PluginProjectProperty> props = context.getGeneralAttributes();
		// Falls back to 7 when the property is missing or not an integer.
		return SurveyManagerPluginProps.transfer_days.getValue(props, 7);
	}
	
	private String getTMPUrl(List<PluginProjectProperty> props) {
		
		return SurveyManagerPluginProps.tmp_url.getValue(props);
	}
	
	private String getTeamSchedule(List<PluginProjectProperty> props) {
		
		return SurveyManagerPluginProps.online_schedule.getValue(props);
	}
	
	
	protected String getMESCFileForUser(String source, long startingTime) throws Exception {
		// Fails before any address is built when the user is not signed in.
		context.getEngine().gcSignIn.assertSignedIn();
		long userID = context.getFileManager().getUIState().getUser().getUserID();
		
		String serviceID = context.getEngine().config.getGCTraffic().serviceID;
		
		if (serviceID == null) {
			throw new Exception("You must set the 'Service ID' in System Settings");
		}
		
		// The date is formatted as yyyyMMdd; the debug test user setting replaces both the user ID
		// and this date string.
		String starting = EventFileCodec.newSimpleDateFormat("yyyyMMdd").format(startingTime);
		if (this.context.getEngine().config.debug.useTestMESCUser()) {
			userID = context.getEngine().config.debug.testMESCUserID;
			starting = context.getEngine().config.debug.testMESCDate;
		}
		
		TrafficServerAddressingHelper ts = context.getEngine().config.getGCTraffic().newTrafficServerAddressingHelper();
		ts.setServiceID(serviceID);
		return ts.getExportStubForMESC(source, Long.toString(userID), starting).toString();		
	}

	
	
	protected String getGCHeadersForVehicle(String vehicleID, long startingTime) throws Exception {
		
		String serviceID = context.getEngine().config.getGCTraffic().serviceID;
		
		if (serviceID == null) {
			throw new Exception("You must set the 'Service ID' in System Settings");
		}
		
		String starting = EventFileCodec.newSimpleDateFormat("yyyyMMdd").format(startingTime);
		
		TrafficServerAddressingHelper ts = context.getEngine().config.getGCTraffic().newTrafficServerAddressingHelper();
		ts.setServiceID(serviceID);
		return ts.getGCHeadersForVehicle(vehicleID, starting).toString();		
	}
	
	
	
	/**
	 * Downloads into the backup subfolder, then copies the file up into sequence_files after
	 * clearing the old ZIP files there, so the main folder keeps only the newest download and
	 * backup keeps every copy.
	 */
	protected File downloadJourneyData(String vehicleID, long startingTime) throws Exception {
		
		String url = getGCHeadersForVehicle(vehicleID, startingTime);
		
		File journeyFileDir = context.getFile("sequence_files");
		File journeyFileDownloadDir = new File(journeyFileDir, "backup"); 
		journeyFileDownloadDir.mkdirs();
		
		// Runs before the download so the new file is not deleted; the backup subfolder is
		// untouched because only plain files directly inside the folder are checked.
		deleteExistingFiles(journeyFileDir, "ZIP");
		
		File downloaded = context.getEngine().getWebLoader().downloadFile(url, journeyFileDownloadDir, 20);
		
		File result = new File(journeyFileDir, downloaded.getName());
		
		CopyUtils.copy(downloaded, result);
		
		return result;
	}
	
	protected File downloadSITFileFromServer(long startingTime) throws Exception {
		
		String url = getMESCFileForUser("mesc_sit", startingTime);;
		
		// Same download, clear and copy pattern as downloadJourneyData, with SIT files and the
		// signed-in user's address.
		File sitFileDir = context.getFile("sit_files");
		File sitFileDownloadDir = new File(sitFileDir, "backup"); 
		sitFileDownloadDir.mkdirs();
		
		deleteExistingFiles(sitFileDir, "SIT");
		
		File downloaded = context.getEngine().getWebLoader().downloadFile(url, sitFileDownloadDir, 20);
		
		File result = new File(sitFileDir, downloaded.getName());
		
		CopyUtils.copy(downloaded, result);
		
		return result;
	}
	
	/**
	 * Clear the files so only one file of type exists in this folder
	 * 
	 * @param inDir folder to clear
	 * @param endsWith upper-case file name ending of the files to delete
	 * @return number of files deleted
	 */
	protected static int deleteExistingFiles(File inDir, String endsWith) {
		if (!inDir.exists()) {
			return 0;
		}
		int result = 0;
		// Not recursive: subfolders such as backup are neither entered nor deleted. The name is
		// upper-cased before the test, so endsWith must be upper case to match.
		for (File f : inDir.listFiles()) {
			if (f.isFile() && f.getName().toUpperCase().endsWith(endsWith)) {
				f.delete();
				// Counted whatever delete returns.
				result++;
			}
		}
		return result;
	}

	public void changeNumberOfCounters() throws Exception {
		
		FieldTeamJourney.FTJourneyLocation currentStation = this.dataStore.getCurrentLocationAttributes();
		int currentCounters = currentStation.getCounters();
		
		// The prompt limits input to the range 0 to 4; a null result means the user cancelled.
		Long newvalue = context.getFileManager().popup.promptLong("Number of counters at "+currentStation.getStationID(), new String[] {"Enter number of counters"}
				, (long) currentCounters, new Long[] {0L, 4L}, true, null);
		if (newvalue == null) {
			return;
		}
		// An unchanged value skips the store write.
		if (currentCounters == newvalue) {
			return;
		}
		this.dataStore.setNumberOfCounters(newvalue.intValue());
	
	}
	
	public void changeSpeed() throws Exception {
		
		FieldTeamJourney.FTJourneyLocation currentStation = this.dataStore.getCurrentLocationAttributes();
		int currentSpeed = currentStation.getSpeedKph();
		
		// Same prompt flow as the counter change, but no range is passed.
		Long speed =context.getFileManager().popup.promptLong("Speed limit at "+currentStation.getStationID(), new String[] {"Enter speed limit"}
				, (long) currentSpeed, null, true, null);
		if (speed == null) {
			return;
		}
		if (currentSpeed == speed) {
			return;
		}
		this.dataStore.setSpeed(speed.intValue());
	
	}
	public void changeRoadSurfaceType() throws Exception {
		
		FieldTeamJourney.FTJourneyLocation currentStation = this.dataStore.getCurrentLocationAttributes();
		RoadTextureType currentSurfaceType = currentStation.getRoadTextureType();
		
		String value =context.getFileManager().popup.prompt("Surface type at "+currentStation.getStationID(), "Enter surface type", RoadTextureType.values(), currentSurfaceType != null ? currentSurfaceType.name() : null, null);
		if (value == null) {
			return;
		}
		// The prompt offers the enum values, so the returned text is one of their names and
		// valueOf can resolve it.
		RoadTextureType surfaceType = RoadTextureType.valueOf(value);
		if (currentSurfaceType == surfaceType) {
			return;
		}
		
		this.dataStore.setSurfaceType(surfaceType);
	
	}
	
	public void setCountFailed() throws Exception {
		
		FieldTeamJourney.FTJourneyLocation currentStation = this.dataStore.getCurrentLocationAttributes();
		TubeSurveyFailureType currentFailureType = currentStation.getFailureType();
		
		String value =context.getFileManager().popup.prompt("Failure type at "+currentStation.getStationID(), "Enter failure type", TubeSurveyFailureType.values(), currentFailureType!= null ? currentFailureType.name() : null, null);
		if (value == null) {
			return;
		}
		TubeSurveyFailureType failureType = TubeSurveyFailureType.valueOf(value);
		if (currentFailureType == failureType) {
			return;
		}
		
		this.dataStore.setFailureType(failureType);
	
	}
	
	
	
	/**
	 * lastAction and countErrors are shared by the error and no-action callbacks; countErrors
	 * keeps growing across both, so error numbers continue from one callback to the other.
	 */
	private long lastAction;
	private int countErrors = 0;
	private int countNothingDone = 0;
	public void receiveTransferError(Exception ex, FieldTeamEvent event, long duration) {
		lastAction = System.currentTimeMillis();
		countErrors++;
		// The popup is handed to GCFileManager.runLater rather than shown directly; the status
		// text below is set without it.
		GCFileManager.runLater.accept( () -> {
			this.context.getFileManager().popup.instantMessage(ex.getMessage() + " " + event.getFileToSend());
		});
		
		// For example, the third error gives "ERROR #3 " followed by the exception message and the
		// event time.
		this._lastTransferMsg = "ERROR #"+(countErrors)+ " " + ex.getMessage() + " " + event.time;
		this.controllerSurveyManager.setTransferMessage(this._lastTransferMsg);
	}
	
	private String _lastTransferMsg = null;
	protected void receiveTransferInfo(String msg) {
		this._lastTransferMsg = msg;
		this.controllerSurveyManager.setTransferMessage(this._lastTransferMsg);

	}
	
	protected void refreshSurveySequence() {
		// Queues an empty task, so nothing is refreshed yet.
		GCFileManager.runLater.accept( () -> {
		});
	}
	
	protected void receiveTransferNoActionTaken(String err) {
		lastAction = System.currentTimeMillis();
		
		// A null err means the pass found nothing to send and bumps the idle counter, shown as "5
		// - nothing to transfer"; otherwise it counts as an error.
		if (err != null) {
			countErrors++;
			_lastTransferMsg ="ERROR #"+(countErrors)+ " " + err;
			this.controllerSurveyManager.setTransferMessage(this._lastTransferMsg);
		} else {			
			countNothingDone++;
			this.controllerSurveyManager.setTransferMessage( countNothingDone + " - nothing to transfer"); 
		}
	}	
	
	protected void receiveTransferPauseStatus(PauseReason reason) {
		// notpaused clears the flag with null; any other reason shows "PAUSED: " plus its
		// description, for example "PAUSED: Vehicle not selected".
		this.controllerSurveyManager.setIsPaused(reason == PauseReason.notpaused ? null : "PAUSED: "+reason.getDescription());
		
	}
	
}
