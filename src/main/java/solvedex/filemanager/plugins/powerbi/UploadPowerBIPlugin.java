/*
 * Provides the upload view and the two Power BI export formats, and runs the sign-in and
 * dataset-creation calls. init loads the FXML view, adds the menu entry and both exports, and
 * links the controller back to this plugin. showScene then loads any saved refresh token and picks
 * the upload or sign-in pane. Sign-in gets an authorization code through the web view, exchanges
 * it for a refresh token and writes it to a properties file. importAll later turns that token into
 * an access token and creates a dataset from both table definitions; the authorization config
 * carries the state between these steps.
 */
package solvedex.filemanager.plugins.powerbi;

import com.microsoft.powerbi.DatasetDefinition;
import com.microsoft.powerbi.PowerBIJSON;
import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.filemanager.ContextSensitiveHelpID;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.plugins.GCFileManagerPlugin;
import solvedex.filemanager.plugins.GCFileManagerPluginContext;
import solvedex.filemanager.plugins.PluginProjectProperty;
import solvedex.filemanager.plugins.powerbi.impl.AddRowRequest;
import solvedex.filemanager.plugins.powerbi.impl.AuthenticationContext;
import solvedex.filemanager.plugins.powerbi.impl.AuthenticationResult;
import solvedex.filemanager.plugins.powerbi.impl.Authority;
import solvedex.filemanager.plugins.powerbi.impl.Authorization;
import solvedex.filemanager.plugins.powerbi.impl.AuthorizationCodeFetcher;
import solvedex.filemanager.plugins.powerbi.impl.AuthorizationConfig;
import solvedex.filemanager.plugins.powerbi.impl.AuthorizationRequest;
import solvedex.filemanager.plugins.powerbi.impl.Callback;
import solvedex.filemanager.plugins.powerbi.impl.CreateDatasetRequest;
import solvedex.filemanager.plugins.powerbi.impl.CreateDatasetResponse;
import solvedex.filemanager.plugins.powerbi.impl.ExchangeTokenRequest;
import solvedex.filemanager.plugins.powerbi.impl.ExchangeTokenResponse;
import solvedex.filemanager.plugins.powerbi.impl.RestResult;
import solvedex.filemanager.plugins.powerbi.impl.WebAuthorizationCodeFetcher;
import solvedex.gcfreader.GCFReaderApplicationUser;
import solvedex.gcfreader.exports.multi.MultiFileExportCallback;
import solvedex.gcfreader.exports.multi.MultiFileExportFromProjectData;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.web.WebView;

public class UploadPowerBIPlugin implements GCFileManagerPlugin {

	/**
	 * Loaded once in init and returned by every showScene call, so the same view is reused for
	 * each project.
	 */
	private Parent root;
	private GCFileManagerCurrentProject proj;
	private UploadPowerBIController controller;
	private GCFileManagerPluginContext ctxt;
	


	@Override
	public GCFileManagerPluginContext getContext() { return ctxt; }

	@Override
	public String getName() {
		return "Export to PowerBI";
	}

	@Override
	public String getID() {
		return "powerbi";
	}

	@Override
	public String getVersion() {
		return "1.08";
	}


	@Override
	public void testProperties(List<PluginProjectProperty> properties) throws Exception {
	}

	@Override
	public void propertiesChanged(List<PluginProjectProperty> properties) throws Exception {
	}

	@Override
	public ContextSensitiveHelpID getHelpID() {
		return null;
	}

	@Override
	public List<String> getDoNotShareFolders() { return new ArrayList<>(); }

	
	@Override
	public void init(GCFileManagerPluginContext ctxt) throws Exception {
		//Load UI
		FXMLLoader loader = new FXMLLoader(getClass().getResource("UploadPowerBIController.fxml"));
		// The view must be loaded first, because the loader's controller exists only after load,
		// and it is read below.
		root = loader.<Parent>load();
		
		this.ctxt = ctxt;
		ctxt.addToMenu(getName(), null);
		//Exports
		ctxt.addToExports(new HeaderExport_PowerBI_Multi());
		ctxt.addToExports(new TallyExport_PowerBI_Multi());

		//Controller
		controller = loader.<UploadPowerBIController>getController();
		controller.setPlugin(this);
		
	}

	
	@Override
	public void closedProject(GCFileManagerCurrentProject project) throws Exception {
		//This plugin does not do "per project" activities currently...
	}
	
	@Override
	public void shutdown() throws Exception {
	}

	
	@Override
	public Object showScene(GCFileManagerCurrentProject currentProject, GCFReaderApplicationUser user) {
		
		this.proj = currentProject;
		showDefaultPage();
		return root;
	}
	
	
	private void showDefaultPage() {
		// A failed read throws before any field is assigned, so authorizationConfig keeps its
		// current values and the check below decides from the token already held in memory.
		try {
			loadAuthorization();
		} catch (IOException ex) {
			//Ignore here 			
		}
		// A stored refresh token is enough to show the upload pane; the token is not checked
		// against the service here.
		if(authorizationConfig.REFRESH_TOKEN!=null) {
			controller.showUpload();
		} else {
			controller.showSignIn();
		}

	}
	
	
	/**
	 * Shared by sign-in, saving, loading and importAll. USERNAME, AUTHORIZATION_CODE and
	 * REFRESH_TOKEN are filled in as those steps run.
	 */
	private AuthorizationConfig authorizationConfig = new AuthorizationConfig();
	
	
	protected void signInPowerBI(WebView webView) {
		//@formatter:off
		AuthorizationCodeFetcher fetcher = new WebAuthorizationCodeFetcher(webView);
		Callback<Authorization> callback = new Callback<Authorization>() {			
			@Override
			public void onSuccess(Authorization authorization) {
				authorizationConfig.USERNAME = authorization.username;
				authorizationConfig.AUTHORIZATION_CODE = authorization.code;
				// exchange the authorization code for a refresh token
				ExchangeTokenRequest req = new ExchangeTokenRequest();
				ExchangeTokenResponse response;
				try {
					response = req.authority(new Authority())
							.config(authorizationConfig)
							.send();
					// The token is saved only after the exchange returns. An IOException from the
					// exchange or from saving is printed to the error stream and goes no further,
					// so the view gets no message.
					authorizationConfig.REFRESH_TOKEN = response.getRefreshToken();
					saveAuthorization(authorizationConfig);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(Throwable ex) {
			}
		};
		fetcher.setCallback(callback);
		
		AuthorizationRequest request = new AuthorizationRequest();
		try {
			request.authority(new Authority())
					.config(authorizationConfig)
					.fetcher(fetcher)
					.send();
			
		} catch (IOException e) {
			// On failure, the exception is passed to the host and its message replaces the web
			// view's content.
			ctxt.handleException(e, "signInPowerBI");
			webView.getEngine().loadContent(e.getMessage());
		}
	}


	private void saveAuthorization(AuthorizationConfig config) throws IOException {
		// Same file name as loadAuthorization, resolved through the host context.
		File file = ctxt.getFile("sendfiletopowerbi.properties");
		// The existing properties are loaded first so that keys other than the two set below
		// survive the rewrite.
		Properties props = CopyUtils.loadProperties(file);
		// Properties.setProperty rejects null values, so USERNAME and REFRESH_TOKEN must both be
		// set before this is called.
		props.setProperty("USERNAME", config.USERNAME);
		props.setProperty("REFRESH_TOKEN", config.REFRESH_TOKEN);
		// try-with-resources closes the stream even if store throws.
		try(FileOutputStream stream = new FileOutputStream(file)) {
			props.store(stream, "Refresh Token from Login");
		}
	}
	
	
	private void loadAuthorization() throws IOException {
		File file = ctxt.getFile("sendfiletopowerbi.properties");
		Properties props = CopyUtils.loadProperties(file);
		String refreshToken = props.getProperty("REFRESH_TOKEN");
		// A missing USERNAME falls back to "Default User". A missing REFRESH_TOKEN leaves the
		// token null, which showDefaultPage treats as not signed in.
		authorizationConfig.USERNAME = props.getProperty("USERNAME","Default User");
		authorizationConfig.REFRESH_TOKEN = refreshToken;
	}

	
	/**
	 * Gets an access token from the stored refresh token and builds a dataset definition from the
	 * header and tally tables. It sends that definition as a create-dataset request and shows the
	 * response HTML in the web view. Any exception from these calls propagates to the caller.
	 */
	protected void importAll(boolean addTallies) throws Exception{
		@SuppressWarnings("unused")
		boolean unitsPreferMetric = true;
		String userParam = null;


		HeaderExport_PowerBI_Multi pbi_header = new HeaderExport_PowerBI_Multi();
		TallyExport_PowerBI_Multi pbi_tallies = new TallyExport_PowerBI_Multi();

			//Refresh Access Token
			AuthenticationContext authContext = new AuthenticationContext();
			authContext.config(authorizationConfig);
			// Relies on the refresh token in authorizationConfig, so sign-in or a successful
			// loadAuthorization must have set it first.
			AuthenticationResult authResult = authContext.AcquireTokenSilent();

			
			//Create Dataset
			DatasetDefinition dsDef = new DatasetDefinition("SOLVEDEX");
			dsDef.tables.add(pbi_header.createTableDefinition());
			dsDef.tables.add(pbi_tallies.createTableDefinition());
			final PowerBIJSON json = new PowerBIJSON(); 
			// The dataset holds two tables, header first and tallies second, serialized to JSON by
			// the Power BI helper.
			String datasetJson = json.toString(dsDef);
			CreateDatasetRequest request1 = new CreateDatasetRequest();
			CreateDatasetResponse response1 = request1
				.authority(new Authority())
				.authorize(authResult.accessToken)
				.dataset(datasetJson)
				.send();			
			RestResult result1 = response1.result();
			// The id is read from the parsed response properties and is null when the response
			// does not include one.
			String datasetID = result1.properties.get("id");
			{
				//Dataset Result HTML for Info
				controller.setWebContent("<h1>Created Datasets</h1>"+result1.html);
			}
			// These checks run after the response HTML is already shown, so the user sees the
			// service's reply even when no id came back; throwException is left to the host
			// context.
			if(datasetID==null)
				ctxt.throwException("Dataset ID is null");
			if(authResult.accessToken==null)
				ctxt.throwException("Authentication Result is null");
			//Add Rows													
			MultiFileExportCallback c = new MultiFileExportCallbackImpl();
			MultiFileExportFromProjectData config = new MultiFileExportFromProjectData();
			if(addTallies) {
				AddRowRequest request = new AddRowRequest();
			}
			{
				//Add Rows Result HTML for Info
				controller.setWebContent("<h1>Added Rows</h1>");
			}
	}


	/**
	 * Multi-file export callback whose update ignores progress and whose interruptor always
	 * answers false. It returns null for both filter and sorter, and error returns true for every
	 * file that fails.
	 */
	static class MultiFileExportCallbackImpl implements MultiFileExportCallback {

		@Override
		public void update(String fileName, double fractionComplete) {
		}

		
		@Override
		public BooleanSupplier getInterruptor() {
			// A new supplier is returned on each call, and it answers false every time it is
			// asked.
			return new BooleanSupplier() {				
				@Override
				public boolean getAsBoolean() {
					return false;
				}
			};
		}

		
		@Override
		public Predicate<RawTrafficDataPlusFilenameAndTags> getFilter() {
			//n/a
			return null;
		}

		
		@Override
		public Comparator<RawTrafficDataHeader> getSorter() {
			// n/a.
			return null;
		}

		
		@Override
		public boolean error(String fileName, Throwable th) {
			return true;
		}
		
	}


	@Override
	public void activateFileMenu(String menuTitle) {
		//Nop
	}


	@Override
	public void activateHelpMenu(String menuTitle) {
		//Nop
	}


	@Override
	public void activateToolsMenu(String menuTitle) {
		//Nop
	}

	
}
