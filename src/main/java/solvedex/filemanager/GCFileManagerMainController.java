/*
 * Runs the main window of the file manager as a JavaFX controller. It sets menu visibility from
 * engine configuration, sends each menu click to a dialog, popup or tool on the shared
 * GCFileManager, and hosts the central content pane, status label and progress bars. Other code
 * grows the menus at runtime: addQuickReportMenu, addMicroStatsReportMenu and addNewProjectWizards
 * all build items through addMenu. Two pieces of state persist between calls: the pending
 * banner-colour reset task, and a count of micro-stats items that decides when a separator is
 * inserted.
 */
package solvedex.filemanager;

import solvedex.SolveDexConfiguration;
import solvedex.domod.AsciiIcon;
import solvedex.domod.AsciiIcons;
import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.filemanager.countbooks.plugin.BuildTypes;
import solvedex.filemanager.newproject.ProjectMacro;
import solvedex.filemanager.uiactions.UIActionContext;
import solvedex.filemanager.uiactions.showgcfversions;
import solvedex.filemanager.videosetup.VideoConcatenateAction;
import solvedex.filemanager.videosetup.VideoConvertAVIToMP4Action;
import solvedex.filemanager.videosetup.VideoCreateGeoPhotoSequence;
import solvedex.filemanager.videosetup.VideoPullFramesAction;
import solvedex.filemanager.videosetup.VideoReduceMP4Action;
import solvedex.filemanager.videosetup.VideoSetupController_AbstractAction;
import solvedex.formats.io.RawTrafficDataFileTXTAsyncDecoder;
import solvedex.gcfreader.GCFLicenseServer;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.GCFReaderExporter;
import solvedex.gcfreader.SOLVEDEXCredentialsManager;
import solvedex.gcfreader.config.GC_Traffic_Config;
import solvedex.gcfreader.config.MicroStatsReportConfig;
import solvedex.gcfreader.config.QuickReportDefinition;
import solvedex.gcfreader.config.RelayService_Config;
import solvedex.gcfreader.config.SupportedLanguageEnum;
import solvedex.ps.TrashFile;
import solvedex.relayapi.SupplyChainConnection;
import solvedex.relayapi.sending.SupplyChainFile;
import solvedex.relayapi.sending.SupplyChainResponse;
import solvedex.security.GCCredentials;
import solvedex.traffic.formats.IdDesc;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimerTask;
import java.util.function.Consumer;
import java.util.function.DoublePredicate;
import java.util.function.Function;
import java.util.function.Predicate;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;

import nortetec.ffmpeg.ConvertVideoFromEnum;

public class GCFileManagerMainController extends GCFileManagerAbstractController{
	@FXML
	protected ScrollPane pnMainContent;
	
	@FXML
	private Label lbErrorInfo;
	@FXML
	private Label lbDomainID;
	@FXML
	private Label lbServiceID; 
 
	@FXML
	protected ProgressIndicator percentMain;
	
	@FXML
	protected ProgressIndicator percentSub;

	
	@FXML 
	protected ProgressBar progressMain;


	
	@FXML
	private ImageView imageLogo;
	
	@FXML
	private Menu menuFile;

	@FXML
	private Menu menuNewProject;

	@FXML
	private Menu menuProjectWizards;

	
	@FXML
	private Menu menuProjectTools;

	@FXML
	private Menu menuHelp;

	@FXML
	private Menu menuCountBooks;
	
	@FXML
	private Menu menuVideoTools;	
	
	@FXML
	private MenuItem menuEditProject;

	
	@FXML
	private MenuItem menuToolsShareOnline;

	@FXML
	private MenuItem	menuToolsODDatabase;
	
	@FXML
	private MenuItem menuToolsOpenInCRM;

	@FXML
	private MenuItem menuToolsBuildRelayMetadata;

	@FXML
	private MenuItem menuImportProject;

	@FXML
	private MenuItem menuProjectRepositories;

	@FXML
	private MenuItem menuShowLanguageLabels;

	@FXML
	private MenuItem menuTest;
	
	@FXML
	private MenuBar menuBar;

	@FXML
	protected NavigatorShort	 navigatorController;

	/**
	 * Created with this controller at construction, so it exists before initialize; getProgress
	 * and getSubProgress only delegate to it.
	 */
	public final GCFileManagerMainController_ProgressBar progressBarController = 
			new GCFileManagerMainController_ProgressBar(this);
	
	
	@FXML
	public void initialize() {
		// With the system menu bar on, graphics are cleared only on the direct items of each
		// top-level menu. Items nested inside submenus keep their graphics.
		if (super.getGCFileManager().fs.useSystemMenu()) {
			menuBar.useSystemMenuBarProperty().set(true);
			for (Menu m: menuBar.getMenus()) {
				for (MenuItem mi: m.getItems()) {
					if (mi.getGraphic()!=null) {
						mi.setGraphic(null);
					}
				}
			}
		}
		
		// The video tools menu shows the icon's description text as a black label in place of an
		// image.
		Label l = new Label(AsciiIcons.asset.videocamera.getDescription());
		l.setTextFill(Color.BLACK);
		menuVideoTools.setGraphic(l);
		
		// The test item is retitled and shown only when the configured patches contain this
		// number; otherwise it keeps the state set in FXML.
		if (super.getEngine().config.patches.hasPatch(999)) {
			menuTest.setText("TEST");
			menuTest.setVisible(true);
		}
		
		menuToolsBuildRelayMetadata.setVisible(
				super.getEngine().config.debug.showBuildRelayMetadataInMenu);
		
		menuShowLanguageLabels.setVisible(
				super.getEngine().config.debug.showLanguageLabelsInMenu);
		
		// The repositories item appears only when at least one project repository is configured.
		menuProjectRepositories.setVisible(
				super.getEngine().config.getProjectRepositories().size() > 0);
		
		menuToolsODDatabase.setVisible(
				super.getEngine().config.debug.showODDatabaseInMenu);
		
		// Fills the domain and service labels from config at start-up; setRegion can be called
		// again later to refresh them.
		setRegion(super.getEngine().config.getGCTraffic());
	}

	@FXML
	protected void btnFile_Test(ActionEvent evt) {
		String classID = "TestImportTfNSWWIMFiles";
		
		try {
		// Loads the tester class by name under the solvedex.filemanager package. It must have a
		// public no-arg constructor and implement ExecuteOnGCFM. Any failure, including a missing
		// class or a bad cast, goes to handleException.
		ExecuteOnGCFM tester = (ExecuteOnGCFM) (Class.forName("solvedex.filemanager."+classID).getConstructor().newInstance());
		tester.execute(getGCFileManager());
		} catch (Exception e) {
			getGCFileManager().handleException(e, classID);
		}
	}

	@FXML
	protected void btnFile_OpenProjectOnClick(ActionEvent evt) {
		try {
			super.getGCFileManager().showChooseProject(true);
		} catch (Exception e) {
			getGCFileManager().handleException(e, "OpenProject");
		}

	}

	@FXML
	protected void btnFile_RunScript(ActionEvent evt) {
		try {
			super.getGCFileManager().showScriptEditor(null, true);
		} catch (Exception e) {
			getGCFileManager().handleException(e, "RunScript");
		}
	}
	
	/**
	 * Unlike the open and run handlers above, this one catches no errors; any failure leaves
	 * through the throws clause.
	 */
	@FXML
	protected void btnFile_ExportProjectOnClick(ActionEvent evt) throws Exception {
		getGCFileManager().exportCurrentProject(true);
	}
	
	@FXML
	protected void btnFile_DeleteProjectOnClick(ActionEvent evt) throws Exception {
		getGCFileManager().deleteCurrentProject();
	}

	@FXML	
	protected void btnFile_EditProjectOnClick(ActionEvent evt) 
		throws Exception {
		getGCFileManager().showEditProject(null);
	}
	
	/* Files */
	@FXML
	protected void btnFile_AddFileOnClick(ActionEvent evt) throws Exception {
		// The dialog title comes from the resource bundle. Besides the text filter, one filter is
		// added for each ConvertVideoFromEnum value, so video files can be picked alongside text
		// files.
		FileChooserWrapper fileChooser = getGCFileManager().popup.newFileChooser(getGCFileManager().resources.getString("menu.file.addfile"), getWindow());

	    fileChooser.addExtensionFilter("SOLVEDEX Text Files", "txt");
		fileChooser.addExtensionFilter(ConvertVideoFromEnum.values());
	    List<File> files = fileChooser.showOpenMultipleDialog();
	    // A null or empty selection ends the handler without calling the files controller.
	    if (files == null) { return; }
	    if (files.size() == 0) { return; }
	    getGCFileManager().filesController().dropFiles(files);
	    
	}

	@FXML
	protected void btnFile_NewFileOnClick(ActionEvent evt) 
		throws Exception {
		getGCFileManager().showAddNewFile();
	}

	@FXML
	protected void btnFile_ProgramOptionsOnClick(ActionEvent evt) 
		throws Exception {
		getGCFileManager().showProgramOptions_SignIn();
	}

	@FXML
	protected void btnFile_ExitClick(ActionEvent evt) {
		getGCFileManager().shutdown();
	}

	@FXML
	protected void btnOperations_CombineAndTrimClick(ActionEvent evt) {
		getGCFileManager().showCombineAndTrim();
	}

	@FXML
	protected void btnOperations_VerifyDataContractClick(ActionEvent evt) {
		getGCFileManager().showVerifyDataContract();
	}

	/**
	 * My Account and Program Options open the same sign-in options page.
	 */
	@FXML
	protected void btnSettings_MyAccount(ActionEvent evt)  {
		getGCFileManager().showProgramOptions_SignIn();
	}

	@FXML
	protected void btnSettings_ProxySettings(ActionEvent evt) {
		getGCFileManager().showProgramOptions_ProxySettings();
	}

	@FXML
	protected void btnSettings_LicenseStatus(ActionEvent evt) {
		getGCFileManager().showProgramOptions_LicenseStatus();
	}

	@FXML
	protected void btnSettings_ProjectPaths(ActionEvent evt) {
		getGCFileManager().showProgramOptions_ProjectPaths();
	}
	
	@FXML
	protected void btnSettings_ProjectTools(ActionEvent evt) {
		getGCFileManager().showProgramOptions_ConfigureTools();
	}		

	@FXML
	protected void btnSettings_FactorStore(ActionEvent evt) {
		getGCFileManager().showProgramOptions_FactorStore();
	}

	@FXML
	protected void btnSettings_ClassSchemes(ActionEvent evt) {
		getGCFileManager().showProgramOptions_ClassSchemes();
	}

	@FXML
	protected void btnSettings_PopoutSystemMessages(ActionEvent evt)  {
		getGCFileManager().popupWindows.popoutSystemMessages();
	}
	
	@FXML
	protected void btnSettings_PopoutFileTab(ActionEvent evt)  {
		getGCFileManager().popupWindows.workbenchFileTabsPopout.popout();
	}
	
	@FXML
	private void btnSettings_ShowDisplayOptions(ActionEvent evt) {
		getGCFileManager().showDisplayOptions();
	}

	@FXML
	private void btnSettings_AddPlugin(ActionEvent evt) {
		// Throwable is caught here, not only Exception, so errors raised while installing are also
		// shown in a popup.
		try {
			getGCFileManager().installPlugin();
		} catch (Throwable e) {
			getGCFileManager().popup.error(this, null, e);
		}
	}
		
	
	@FXML
	private void btnSettings_AddReportTemplate(ActionEvent evt) {
		try {
			getGCFileManager().installMicrostatsReport();
		} catch (Throwable e) {
			getGCFileManager().popup.error(this, null, e);
		}
	}
	
	@FXML
	private void btnSettings_SetLanguage(ActionEvent evt) {

		final String TITLE = getGCFileManager().resources.getString("menu.systemsettings.setlanguage");
		final String helpID = null;
		// The current language name preselects the prompt, which offers every
		// SupportedLanguageEnum constant.
		String currentValue = super.getEngine().config.languageCode.name();
		
		String newValue = super.getGCFileManager().popup.prompt(TITLE, "Languages other that English are experimental only",
				SupportedLanguageEnum.values(), currentValue, helpID);
		if (newValue==null) { return; }
		// valueOf needs the exact constant name, so the prompt must return one of the names it was
		// given.
		SupportedLanguageEnum newLanguage = SupportedLanguageEnum.valueOf(newValue);
		// Picking the language already in use returns here, so no change is made and no restart is
		// asked for.
		if (newLanguage == super.getEngine().config.languageCode) { return; }
		// If setLanguage fails, the error is reported and the handler returns before the restart
		// prompt.
		try {
			super.getEngine().config.setLanguage(newLanguage);
		} catch (Exception e) {
			super.getGCFileManager().handleException(e, TITLE);
			return;
		}
		//we must restart the program, for now!
		super.getGCFileManager().promptRestart(TITLE);
		
	}

	@FXML
	private void btnSettings_ShowIcons(ActionEvent evt) {		
		final String TITLE = getGCFileManager().resources.getString("menu.systemsettings.showicons");
		// Each AsciiIcon is added to a List<IdDesc>, so the table shows every icon's id and
		// description.
		List<IdDesc> icons = new ArrayList<>();
		for (AsciiIcon i: AsciiIcons.values()) {
			icons.add(i);
		}
		
		// Two lines of advice, for example "Using higher resolution" then "Driving on the left
		// side", chosen by the two AsciiIcons flags.
		String advice = "Using " + (AsciiIcons.useHighOrLowRes()? "higher" : "lower") + " resolution\n"+
			"Driving on the " + (AsciiIcons.driveRightOrLeft()? "right" : "left") + " side"; 
		
		getGCFileManager().popupWindows.showTableViewerForIdDesc(TITLE,
				advice,
				new String[] {"Name","Icon"}, 
				icons, 
				null, 
				14,
				null);
	}
	
	

	@FXML
	private void btnSettings_ShowLanguageLabels(ActionEvent evt) {
		getGCFileManager().popupWindows.showTranslationTable();
	}
	
	
	
	

	@FXML
	private void btnSettings_AddExport(ActionEvent evt) {	
		
		final String TITLE = "Add Export Type";
		// The prompt returns a class name typed by the user; a null result (no entry) stops before
		// the config list is touched.
		String
		_exportClass = 
				super.getGCFileManager().popup.
				prompt(TITLE, null, 
						null, true, null);
		if(	_exportClass == null) {return;}
		try {
			super.getEngine().config.getExternalExportClassNames().add(_exportClass);
		} catch (Exception ex) {
			super.handleError(ex);
		}
	}

	@FXML
	protected void btnSettings_NetworkOnClick(ActionEvent evt) 
		throws Exception {		
		getGCFileManager().popupWindows.showNetwork();
	}	 
	
	@FXML
	private void btnSettings_Organizations(ActionEvent evt) {
		try {
			
			super.getGCFileManager().popupWindows.showOrgs();
		} catch (Exception ex) {
			super.handleError(ex);
		}
	}
	
	@FXML	
	private void btnSettings_ProjectRepositories(ActionEvent evt) {
		
		List<SolveDexConfiguration.ConfiguredDirectory> repositories = super.getEngine().config.getProjectRepositories();
		
		final String TITLE = super.getGCFileManager().resources.getString("menu.systemsettings");
		
		// The prompt lists the configured repositories and shows the current repository's
		// description and absolute path as its message.
		String selected = getGCFileManager().popup.prompt(TITLE + ": Select Project Repository",
				"Current: " + super.getEngine().config.projectsRepository.getDescription() + "\n" +
				super.getEngine().config.projectsRepository.getAbsolutePath(),
				repositories, null, null);
		if (selected==null) { return; }
		
		// assertSet, the save and the restart prompt run in order. A failure in any of them shows
		// an error titled with the selection and skips the rest, so no restart is asked for on a
		// failed save.
		try {
			super.getEngine().config.projectsRepository.assertSet(selected);
			super.getEngine().saveConfigPropertiesFile();
			//we must restart the program
			getGCFileManager().promptRestart(TITLE);
		} catch (Exception e) {
			getGCFileManager().popup.error(selected, null, e);
			return;
		}
	}
	

	
	
	/**
	 * Turns a quick-report index into a report id through config, then asks the chosen build type
	 * to print that report from the count books. It returns whatever file printQuickReport
	 * produces.
	 */
	public static File buildQuickReport(GCFileManager gcfm, String qrIndex, 
			Predicate<RawTrafficDataPlusFilenameAndTags> fileFilter,
			BuildTypes html_pdf_xls,
			DoublePredicate progress, Predicate<Object> feedback,
			final Consumer<RawTrafficDataFileTXTAsyncDecoder.CurrentRawFilePosition> asyncReportCB) throws Exception  {

		
		// The index is not a report id itself; config maps it to one.
		String reportID = gcfm.engine.config.getCountBooksQuickReportID(qrIndex);
		
	
		//these callbacks run in the chain before writing, when we have the file
		//without them, we wouldnt have a file until the function returns!  That means we
		//would never see live progress
		
		
		File theFile = html_pdf_xls.printQuickReport(gcfm.getCountBooks(),					
				reportID,fileFilter,progress,feedback,asyncReportCB
				);

		return theFile;

	}
	
	@FXML
	protected void btnReports_OpenCountBooksCloud(ActionEvent evt) throws Exception {
		getGCFileManager().openCountBooksShared();
	}
	
	@FXML
	protected void btnReports_OpenCountBooksDesigner(ActionEvent evt) throws Exception {
		getGCFileManager().showCountbooksDesigner();
	}
	

	
	
	
	@FXML
	protected void btnTools_Find(ActionEvent evt) {
		getGCFileManager().popupWindows.showSearchText();
	}
	
	
	@FXML
	protected void btnTools_ShareOnline(ActionEvent evt) {
		RelayService_Config relay = super.getEngine().config.getRelayService();
		// A relay server id is required. Without one the user is told where to set it, the tool
		// settings page opens and nothing is sent.
		boolean showShareWithRelay = relay.getServerID()!=null;
		if (!showShareWithRelay) {
			getGCFileManager().popup.alert(POST_DSC_TITLE,
					"You must set the Supply Chain Input (Relay)", "Set this on Project Tools");
			getGCFileManager().showProgramOptions_ConfigureTools();
			return;
		}
		try {
			String serviceID = relay.getServerID();
			GCFileManagerCurrentProject currentProj = getGCFileManager().getCurrentProject();
			String projectID = Long.toString(currentProj.getID());

			GCCredentials creds = null;
			
			GCCredentials 
			[] relayCreds = 
				super.getEngine().getCredentialsManager().getCredentials(SOLVEDEXCredentialsManager.WK_Prefixes.relay);
			
			// With no relay credentials stored, the user is sent to the sign-in page instead of
			// being shown an empty choice.
			if (relayCreds.length==0) {
				getGCFileManager().popup.alert(POST_DSC_TITLE,
						"You have not linked any supply chains.","Go to Linked Accounts and press 'Add Supply Chain'");
				getGCFileManager().showProgramOptions_SignIn();
				return;
			}

			String[] chainDescriptions = new String [relayCreds.length];
			// Each option is the credential id, a space, then its description; for example id "a1"
			// and description "North" give "a1 North".
			for (int i=0; i<relayCreds.length; i++) {
				chainDescriptions[i] = 
						relayCreds[i].getId() + " " + relayCreds[i].getDescription();
			}
			// The project's stored supply-chain id is passed as the current value of the prompt.
			String selectedCred = getGCFileManager().popup.prompt(POST_DSC_TITLE,
					"Choose a supply chain for " + serviceID, chainDescriptions, 
					getCurrentProject().getLocalSettings().supplyChainID, null);
			
			if (selectedCred==null) { return; }
			
			//find the credentials matching the chosen description
			for (int i=0; i<chainDescriptions.length; i++) {
				// The first credential whose text equals the choice wins, so two credentials with
				// the same id and description resolve to the earlier one.
				if (chainDescriptions[i].equals(selectedCred)) {
					creds = relayCreds[i];
					break;
				}
			}

			if (creds==null) { return; }
		
			// The project is exported to a file; folders that the plugin manager marks as
			// do-not-share inside downloads are passed to the export.
			File gcpFile = getGCFileManager().projectIO.exportGCP(currentProj.getPs(), 
					getGCFileManager().pluginManager
						.getDoNotShareFoldersInsideDownloads()
					);
			
			// Index 0 of the returned array is used as latitude and index 1 as longitude; the
			// height value is not sent.
			double [] latLng = currentProj.getPs().info().coordinate.toLatLngHeight();

			SupplyChainConnection conn;

			// The connection is chosen by the relay service's name, then authenticated with the
			// chosen credential's id and password.
			conn = super.getEngine().relayManager.getSupplyChain(relay.getWKRelayService().name(), creds.getId(), creds.getPassword());
		
			// For project id 42 the file is tagged "group" and "PROJECT-42", and the post below is
			// named "gcfm-42".
			SupplyChainFile f = new SupplyChainFile(gcpFile,"group","PROJECT-"+projectID);
			f.lat = latLng[0];
			f.lng = latLng[1];
			// Send failures are shown in a popup titled with POST_DSC_TITLE. Export or connection
			// failures fall to the outer catch and go to handleException instead.
			try {
				SupplyChainResponse 
				response = conn.send.newPost("gcfm-"+projectID).postContent(f,"gcp");
				//if the system returns a message, we display it
				String message = response.getErrorMessage();
				if (message!=null) {
					getGCFileManager().info(message);
					return;
				}
				//there was no message to display, so just say "its ok"
				getGCFileManager().info("Project " + projectID + " was sent to " + serviceID);
			} catch (Exception e) {
				getGCFileManager().popup.error(this, POST_DSC_TITLE, e);
				return;
			}
		} catch (Exception e) {
			getGCFileManager().handleException(e,"ShareOnline");
		}
	}
	
	@FXML
	protected void btnTools_LookupIntersection(ActionEvent evt) {
		// When ensureSignedIn returns false the handler stops before the lookup opens.
		if (!getGCFileManager().ensureSignedIn("btnTools_LookupIntersection", true)) {
			return;
		}
		try {
			getGCFileManager().popupWindows.showIntersectionLookup();
		} catch (Exception ex) {
			getGCFileManager().popup.error(this, null, ex);
		}
	}
	
	@FXML	
	protected void btnTools_OpenInCRMOnClick(ActionEvent evt)  {
		if (!getGCFileManager().ensureSignedIn("btnTools_OpenInCRMOnClick", true)) {
			return;
		}

		// The link is built from the current project's id and then opened in the external browser;
		// it needs a signed-in user, checked just above.
		String linkToCRM = super.getEngine().crm.getProjectLink(getGCFileManager().getCurrentProject().getID());
		getGCFileManager().showExternalBrowser(linkToCRM);
	}

	
	/**
	 * This title is also passed as the argument to the clear-tags and clear-files actions below.
	 */
	public static final String POST_DSC_TITLE = "Post to Relay";

	@FXML
	protected void btnTools_ClearAllTags(ActionEvent evt) {
		Files_ButtonBarItemsEnum.clearfiletags.onAction(getGCFileManager().filesController(), POST_DSC_TITLE);
	}	
	
	@FXML
	protected void btnTools_ExportWorkbench(ActionEvent evt) {
		String userParam = null;
		String preferDestFolder = null;
		
		try {
			// Both the user parameter and the preferred folder are null; the exporter is chosen by
			// the id "csv_projectworkbench".
			GCFReaderExporter exporter = getGCFileManager().getCurrentProject().newExporter("csv_projectworkbench",userParam,preferDestFolder);
			File f = exporter.exportAllFilesInProject();
			// The exported file is opened only when the exporter returns one.
			if (f!=null) {
				getGCFileManager().exec(f);
			}
		} catch (Exception e) {
			super.getGCFileManager().handleException(e, "btnTools_ExportWorkbench");
		}
	}
	
	@FXML
	protected void btnTools_ClearAllFiles(ActionEvent evt) {
		Files_ButtonBarItemsEnum.clear.onAction(getGCFileManager().filesController(), POST_DSC_TITLE);
	}		

	@FXML
	private void btnTools_SetRegion(ActionEvent evt) {
		// The station property set by this action is named "regionname".
		Files_ButtonBarItemsEnum.setstationproperty.onAction(getGCFileManager().filesController(), "regionname");
	}
	
	
	@FXML
	private void btnTools_ShowGCFVersions(ActionEvent evt) {
		showgcfversions action = new showgcfversions();
		
		// Passing null asks the project's counts for its trash versions; the list is then handed
		// to the action.
		List<TrashFile> files = getCurrentProject().counts().getTrashVersions(null);
		UIActionContext context = new UIActionContext(getGCFileManager().filesController());
		action.init(null,context); //we don't need an record icon, so passing null
		action.showAllVersions(files, context);
	}
	
	@FXML
	protected void btnTools_OpenBrowserOnClick(ActionEvent evt) {
		// When showGCFBrowser starts the browser, nothing else happens. Otherwise
		// getDiscoveryRunResult checks the configured tool, may ask questions and may launch it.
		boolean didStart = getGCFileManager().showGCFBrowser();
		if (didStart) {
			return;
		}
		DiscoveryRunResult runResult = getDiscoveryRunResult();
	
		// The user agreed to open the tool settings, so the web-site fallback is skipped.
		if (runResult.shouldInstall) {
			getGCFileManager().showProgramOptions_ConfigureTools();				
			return;
		}
	
		// Only when the tool did not launch is the user asked about the web site. After a
		// successful launch, useWebSite stays false and the handler ends without further action.
		if (runResult.installOption!=DiscoveryInstallOptions.available) {
			runResult.useWebSite = getGCFileManager().popup.confirm("SOLVEDEX Traffic","Open the browser to view online?");
		}

		if (runResult.useWebSite) {
			// The web site needs a signed-in user; the message passed comes from the messages
			// table.
			if (!getGCFileManager().ensureSignedIn(getMessages().getErrorMessage(120),true)) {
				return;
			}
			getGCFileManager().showExternalBrowser(super.getEngine().config.getGCTraffic().URL());	
			return;
		}
	}
	
	
	@FXML
	protected void btnTools_BuildRelayMetadata(ActionEvent evt) {
		getGCFileManager().popupWindows.showRelayMetaData();
	}
	
	
	
	/**
	 * available means the configured path exists and the launch succeeded; notconfigured means no
	 * path; cantfind means the file is missing; cantrun means the launch threw.
	 */
	enum DiscoveryInstallOptions {
		available,
		notconfigured,
		cantfind,
		cantrun;
	}		
	
	/**
	 * shouldInstall holds the user's answer to the open-tool-settings question; pathFile is set
	 * only when a path is configured; ex is set only in the cantrun case; useWebSite is filled in
	 * by the caller.
	 */
	public static class DiscoveryRunResult {
		public DiscoveryInstallOptions installOption;
		boolean shouldInstall;
		public Exception ex;
		File pathFile = null;
		
		boolean useWebSite = false;
		
	}
	
	/**
	 * Shows confirmation popups and may start the external tool, so calling it has side effects
	 * beyond building the result. For example, an empty path gives notconfigured and asks one
	 * question, while a path whose file exists gives available and launches at once.
	 */
	private DiscoveryRunResult getDiscoveryRunResult() {
		DiscoveryRunResult result = new DiscoveryRunResult();
		
		String path = getEngine().config.getPathToGCBrowser();
		final String OPEN_TOOLS_MSG = "Open 'Project Tool Settings' to use this feature?";

		
		// A null path and an empty path are treated the same way.
		if (path != null && path.length()>0) {
			result.pathFile = new File(path);
			if (!result.pathFile.exists()) {
				result.installOption = DiscoveryInstallOptions.cantfind;
				result.shouldInstall = 
						getGCFileManager().popup.
							confirm("Can't find SOLVEDEX Discovery" , OPEN_TOOLS_MSG);
			} else {
				result.installOption = DiscoveryInstallOptions.available;
			}
		} else {
			result.installOption = DiscoveryInstallOptions.notconfigured;
			result.shouldInstall = 
					getGCFileManager().popup.confirm("SOLVEDEX Discovery is not setup",
							OPEN_TOOLS_MSG);
		}
		
		if (result.installOption==DiscoveryInstallOptions.available) {	
			try {
				// The tool is started with "-saveto" and the bound folder of the current project,
				// and the file workbench is shown afterwards.
				File boundFolder = getEngine().
					getBoundFolder(getGCFileManager().getUIState().getCurrentProjectID());
				
				String params[] = { 
						"-saveto", boundFolder.getAbsolutePath()
				};
				getGCFileManager().fs.exec(path,params);
				getGCFileManager().showFileWorkbench(true);
			}catch (Exception ex) {
				// A failed launch is logged and downgraded to cantrun; the user is then asked, in
				// the same way, whether to open the tool settings.
				result.ex = ex;
				super.handleError(result.ex);
				result.installOption = DiscoveryInstallOptions.cantrun;
				result.shouldInstall = 
					getGCFileManager().popup.confirm("Can't run SOLVEDEX Discovery" , OPEN_TOOLS_MSG);
		
			}
		}
		return result;
	}
	
	
	/**
	 * Each action is given this controller through init before execute runs; failures are reported
	 * with the action object as context.
	 */
	private void executeVideoAction(VideoSetupController_AbstractAction action) {
		action.init(this);
		try {
			action.execute();
		} catch (Exception ex) {
			getGCFileManager().handleException(ex, action);
		}
	}
	
	
	@FXML
	protected void btnTools_VideoConvertAVIToMP4(ActionEvent evt) {
		executeVideoAction(new VideoConvertAVIToMP4Action());
	}
	
	@FXML
	protected void btnTools_VideoConcatenate(ActionEvent evt) {
		VideoConcatenateAction action = new VideoConcatenateAction();
		// The concatenated result is opened once created.
		action.openAfterCreate = true;
		executeVideoAction(action);
	}
	
	@FXML
	protected void btnTools_VideoPullFrames(ActionEvent evt) {
		executeVideoAction(new VideoPullFramesAction());
	}
	
	@FXML	
	private void btnTools_VideoReduceMP4(ActionEvent evt) {
		executeVideoAction(new VideoReduceMP4Action());
	}
	
	
	@FXML
	private void btnTools_CreateStreetViewImages(ActionEvent evt) {
		VideoCreateGeoPhotoSequence exec = new VideoCreateGeoPhotoSequence();
		exec.init(this);
		try {
			exec.execute();
		} catch (Exception ex) {
			getGCFileManager().handleException(ex,"CreateStreetViewImages");
		}
	}
	
	@FXML
	private void btnTools_VideoWizard(ActionEvent evt) {
		try {
			// The progress reset below runs whether or not the video setup popup threw.
			getGCFileManager().popupWindows.showVideoSetup();		
		} catch (Exception ex) {
			getGCFileManager().handleException(ex,"VideoWizard");
		}
		//reset the progess work stats
		getProgress().test(0);
		
	}
	
	@FXML
	protected void btnTools_AIVehicleDetection(ActionEvent evt) throws Exception {
		getGCFileManager().popupWindows.plugins.showAIVehicleDetection();		
	}
	

	@FXML
	protected void btnTools_OpenExportDataOnClick(ActionEvent evt) {
		getGCFileManager().showExport();
	}	
	
	@FXML
	protected void btnHelp_ManualOnClick(ActionEvent evt){
		getGCFileManager().openHelpTopic();
	}

	@FXML
	protected void btnHelp_RegisterOnClick(ActionEvent evt){
		try {
			// The registration page is built only for a signed-in user, after an update check.
			boolean isSignedIn = getGCFileManager().ensureSignedIn("Register", true);
			if (!isSignedIn) { return; }
			super.getEngine().checkForUpdates();
			GCFLicenseServer licensing = super.getEngine().licensing;
			
			String machineCode = getGCFileManager().machineCodeAccess.getMachineCode(); 
			
			
			// requireNonNull throws if VERSION is null; that exception is caught below and passed
			// to handleException like the others.
			String version =  Objects.requireNonNull(GCFReaderApplication.VERSION).GUI;
			String clientRegistrationMsg =  "gcfilemanager";
			
			String email = getGCFileManager().getUIState().getUser().getEmail();
			 
			// The licensing server writes an HTML page from machine code, client name, version and
			// email, and that file is opened in the external browser.
			File f = 
			licensing.writeHTML(machineCode, 
					clientRegistrationMsg, version, email	
				);

			getGCFileManager().showExternalBrowser(f);
			
		
			} catch (Exception ex) {
				getGCFileManager().handleException(ex, "Register");
			}
	}

	@FXML
	protected void btnHelp_GCFOnClick(ActionEvent evt) {
		try {
			super.getGCFileManager().showExternalBrowser(super.getEngine().config.gcFormatURL());
		} catch (Exception ex) {
			super.handleError(ex);
		}
	}

	@FXML
	protected void btnHelp_FileMakerOnClick(ActionEvent evt) {
		try {
			super.getGCFileManager().showExternalBrowser(super.getEngine().config.gcFileMakerURL);
		} catch (Exception ex) {
			super.handleError(ex);
		}
	}

	@FXML
	public void btnTools_ODToolsOnClick(ActionEvent evt) {
		super.getGCFileManager().popupWindows.showLicensePlateAnalysis();
	}

	
	@FXML
	protected void btnHelp_CheckForUpdatesOnClick(ActionEvent evt) throws Exception {
		super.getEngine().checkForUpdates();
	}

	@FXML
	protected void btnHelp_AboutOnClick(ActionEvent evt) throws Exception {
		getGCFileManager().popupWindows.showAbout();
	}
	
	//owns control of the current screen
	public Node getCurrentScreen() {
		return pnMainContent.getContent();
	}

	/**
	 * When canBack is true the navigator buttons are deselected first; the content is replaced in
	 * both cases.
	 */
	protected void changeElement(Node s, boolean canBack) {
		if (canBack) { navigatorController.setButtonsSelected(false); }
		pnMainContent.setContent(s);
	}
	
	protected void showInfo(Object value) {
		showInfo(value,true);	
	}
	
	/**
	 * Holds the pending banner reset so that a new flash can cancel it. The first instance is
	 * never scheduled, so cancelling it does nothing.
	 */
	private SwitchBannerColorBack lastSwitch = new SwitchBannerColorBack(this);
	
	/**
	 * Each flash cancels the previous reset before scheduling its own with a delay of 2000. Two
	 * quick flashes therefore leave one reset, timed from the second flash.
	 */
	protected void flashInfoColor (boolean isOk) {  
		lastSwitch.cancel();
		if (isOk) { lbErrorInfo.setBackground(BackgroundHelper.getGreen()); }
		else {  lbErrorInfo.setBackground(BackgroundHelper.getRed());  }
		
		lastSwitch = new SwitchBannerColorBack(this);
		GCFileManager.runLater.scheduleTimer(lastSwitch, 2000);
		 
		
	}

	
	protected void showInfo(Object value, boolean normalOrFatal) {
		// On the JavaFX application thread the label is set at once; from other threads the update
		// is queued with runLater. A null value shows an empty string.
		if (getGCFileManager().isOnJavaFxAppThread.getAsBoolean()) { lbErrorInfo.setText(((value!=null)?value.toString():"")); return; }
		GCFileManager.runLater.accept(()->{
			lbErrorInfo.setText(((value!=null)?value.toString():""));
		});
	}
	
	/**
	 * Clears the banner background, removing the green or red set by flashInfoColor.
	 */
	static class SwitchBannerColorBack extends TimerTask {
		
		private final GCFileManagerMainController parent;
		
		public SwitchBannerColorBack(GCFileManagerMainController parent) {
			this.parent = parent;
		}
		
		@Override
		public void run() {
			parent.lbErrorInfo.setBackground(null);  
		}
		
	}

	public void setRegion(GC_Traffic_Config gcTraffic) {
		// The domain is shown through its toString and the service id as given.
		lbDomainID.setText(gcTraffic.domain.toString());
		lbServiceID.setText(gcTraffic.serviceID);
		
	}

	
	public DoublePredicate getProgress() { return progressBarController.getMainProgress();  }

	public DoublePredicate getSubProgress() {
		return progressBarController.getSubProgress();
	}

	/**
	 * Only file, tools and help have a parent menu; any other value gives null, which callers must
	 * check before adding items.
	 */
	public Menu getPluginMenuParent(PluginMenu mnu) {
		switch (mnu) {
			case file:
				return menuFile;
			case tools:
				return menuProjectTools;
			case help:
				return menuHelp;
			default: 
				return null;
		}
	}

	/**
	 * Binds one quick-report definition to a menu click, which opens that report's execution
	 * popup.
	 */
	static class QRAction implements EventHandler<ActionEvent> {
		final QuickReportDefinition qrDef;
		final GCFileManagerMainController gcfmController;
		
		QRAction(QuickReportDefinition d,  GCFileManagerMainController g) {
			gcfmController = g;
			qrDef = d;
		}
		
		@Override
		public void handle(ActionEvent event) {
			gcfmController.getGCFileManager().popupWindows.showQuickReportExec(qrDef);
		}
		
	}
	
	public void addQuickReportMenu(QuickReportDefinition qrDef) {
		QRAction action = new QRAction(qrDef,this);
	
		// No tooltip or icon; items are added to the end of the count books menu in call order.
		addMenu(menuCountBooks,qrDef.title, null,null, action);
	
	}
	
	
	/**
	 * Binds one micro-stats report config to a menu click, which opens its execution popup.
	 */
	static class MicroStatsAction implements EventHandler<ActionEvent> {
		final GCFileManagerMainController gcfmController;
		private final MicroStatsReportConfig config;
		
		MicroStatsAction(MicroStatsReportConfig ID,  GCFileManagerMainController g) {
			gcfmController = g;
			config = ID;
		}
		
		@Override
		public void handle(ActionEvent event) {
			gcfmController.getGCFileManager().popupWindows.showMicroStatsReportExec(config);
		}
		
	}
	
	/**
	 * Builds the tooltip "<version label>: <version>" and appends " by <creator>" when a creator
	 * name exists. For example, version "1.2" and creator "Team" give "<label>: 1.2 by Team"; a
	 * missing version shows "?". getCreator itself must not return null.
	 */
	static class MicroStatsReportMenuTip  implements Function<MicroStatsReportConfig,String>{

		GCFileManagerMainController parent;
		
		MicroStatsReportMenuTip (GCFileManagerMainController p) {
			parent = p;
		}
		@Override
		public String apply(MicroStatsReportConfig config) {
			StringBuilder result = new StringBuilder();
			result.append(parent.getResourceMessage("common.version"));
			result.append(": ");
			if (config.getVersion()!=null) {
				result.append(config.getVersion());
			} else {
				result.append('?');
			}
			if (config.getCreator().getName()!=null) {
				result.append(" by ");
				result.append(config.getCreator().getName());
			}
			return result.toString();
		}
		
	}
	
	private int numberOfMicrostats = 0;
	
	public void addMicroStatsReportMenu(MicroStatsReportConfig config) {
		// A separator is added only before the first micro-stats item, so all such items sit below
		// it.
		if (numberOfMicrostats==0) {
			SeparatorMenuItem separator = new SeparatorMenuItem();
			menuCountBooks.getItems().add(separator);	
		}
		numberOfMicrostats++;
		
		MicroStatsReportMenuTip tip  = new MicroStatsReportMenuTip(this);
		MicroStatsAction action = new MicroStatsAction(config,this);
		
		addMenu(menuCountBooks,
				action.config.getName(),
				tip.apply(config),
				null, //no icons for now
				action);
	}
	
	
	/**
	 * Wizards that have a group go into a submenu made when that group name is first met, with
	 * submenus in first-seen order. Ungrouped wizards are added after all submenus. The same is
	 * done for otherWizards under the wizards menu, which is hidden when that list is empty. The
	 * group maps are local, so each call appends new submenus even for group names already shown.
	 */
	public void addNewProjectWizards(SortedProjectWizards wizards) {
	
		Map<String,Menu> menuNewProjectGroups = new HashMap<>();

		for (NewProjectWizardEnum e: wizards.createProject) {
			if (e.groupName!=null) {
				Menu cmu = menuNewProjectGroups.get(e.groupName);
				if (cmu==null) {
					cmu = new Menu(e.groupName);
					menuNewProjectGroups.put(e.groupName, cmu);
					menuNewProject.getItems().add(cmu);
				}
				addMenu(cmu,e.getDescription(), null, null, new ProjectWizardAction(e,this)); 
			}
		}
		
		for (NewProjectWizardEnum e: wizards.createProject) {
			if (e.groupName==null) {
				addMenu(menuNewProject,e.getDescription(), null, null, new ProjectWizardAction(e,this) );
			}
		}
		
		Map<String,Menu> menuProjectWizardGroups = new HashMap<>();
		
		for (NewProjectWizardEnum e: wizards.otherWizards) {
			if (e.groupName!=null) {
				Menu cmu = menuProjectWizardGroups.get(e.groupName);
				if (cmu==null) {
					cmu = new Menu(e.groupName);
					menuProjectWizardGroups.put(e.groupName, cmu);
					menuProjectWizards.getItems().add(cmu);
				}
				addMenu(cmu,e.getDescription(), null, null, new ProjectWizardAction(e,this)); 
			}
		}		
		menuProjectWizards.setVisible(wizards.otherWizards.size()>0);
		for (NewProjectWizardEnum e: wizards.otherWizards) {
			if (e.groupName==null) {
				addMenu(menuProjectWizards,e.getDescription(), null, null, new ProjectWizardAction(e,this) );
			}
		}
		

    	
	}
	
	/**
	 * Splits wizards by createsProject into two lists, keeping the order in which they were first
	 * added; contains skips a wizard already present.
	 */
	public static class SortedProjectWizards {
		public final List<NewProjectWizardEnum> createProject = new ArrayList<>();
		public final List<NewProjectWizardEnum> otherWizards = new ArrayList<>();
	
		public void add(NewProjectWizardEnum wiz) {
			if (wiz.createsProject) {
				if (!createProject.contains(wiz)) {
					createProject.add(wiz);
				}
			} else {
				if (!otherWizards.contains(wiz)) {
					otherWizards.add(wiz);
				}
			}
		}
	
		public void addAll(NewProjectWizardEnum[] items) {
			for (NewProjectWizardEnum wiz: items) {
				add(wiz);
			}
		}

	}
	
	static class ProjectWizardAction  implements EventHandler<ActionEvent> {

		final NewProjectWizardEnum wiz;
		final GCFileManagerMainController parent;
		public ProjectWizardAction(NewProjectWizardEnum e,  GCFileManagerMainController p) {
			this.wiz = e;
			this.parent = p;
		}

		@Override
		public void handle(ActionEvent event) {
			 
			// A null macro is turned into an exception, so it is shown in the same error popup as
			// a failed create.
			try {
				ProjectMacro m = wiz.create(parent.getGCFileManager());
				if (m==null) { throw new Exception("Could not create " + wiz.getDescription()); }
				m.show(true);
			}catch (Exception e) {
				parent.getGCFileManager().popup.error(wiz, null, e);
			}
		}
	}
	
	
	/**
	 * Builds a custom item whose content is a black label holding the title, adds it to the end of
	 * the parent and returns it.
	 */
	protected CustomMenuItem addMenu(Menu whichParent, 
			String title, 
			String tooltip,
			String iconPng,
			EventHandler<ActionEvent> action) {

		javafx.scene.control.Label lb = new javafx.scene.control.Label(title);
		lb.setTextFill(Color.BLACK);

		final CustomMenuItem menu = new CustomMenuItem(lb);

		// With mnemonic parsing off, an underscore in a title is shown as is instead of marking a
		// shortcut key.
		menu.setMnemonicParsing(false);
		menu.setOnAction(action);
		 
		if (tooltip!=null) {
			javafx.scene.control.Tooltip t = new javafx.scene.control.Tooltip(tooltip);
			// The tooltip is installed on the item's label content, so it appears when hovering
			// over the text.
			Tooltip.install(menu.getContent(), t);
		}
		
		if (iconPng!=null) {
			Image imageLogo;
			
			// The icon is looked up by name among file resources; if no image is found the item
			// keeps a text-only label.
			imageLogo = getGCFileManager().fileResources.getImage(iconPng);
			
			if (imageLogo!=null) {
				ImageView iv = new ImageView(imageLogo);
				iv.setPreserveRatio(true);
				// The icon is scaled to a width of 24 with its aspect ratio kept.
				iv.setFitWidth(24);
				lb.setGraphic(iv);
			}
		} 
			
		whichParent.getItems().add(menu);	 
		
		return menu;
		
		 
		
	}


	@FXML
    void onStatusBarClicked(MouseEvent event) {
		getGCFileManager().showMessageLog();
    }
	
	@FXML
    void onStatusBarButtonClicked(ActionEvent evt) {
		getGCFileManager().showMessageLog();     
    }
    

	
	
}
