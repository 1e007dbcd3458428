/*
 * JavaFX controller for the upload view. It switches between a sign-in pane that holds an embedded
 * web view and an upload pane, and forwards button actions to the owning plugin. setPlugin must be
 * called before any button handler or showSignIn runs, because those call into the plugin.
 */
package solvedex.filemanager.plugins.powerbi;

import solvedex.filemanager.GCFileManagerPluginController;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.AnchorPane;
import javafx.scene.web.WebView;

public class UploadPowerBIController extends GCFileManagerPluginController {

	@FXML private AnchorPane panelSignin;
	@FXML private AnchorPane panelUpload;
	@FXML private WebView browserView;
	@FXML private Button buttonLoad;

	private UploadPowerBIPlugin plugin;
	

	@FXML
	protected void btnLoadFileHeaders(ActionEvent evt) throws Exception {
		// Passes true, so importAll runs with addTallies set.
		plugin.importAll(true);
	}

	
	@FXML
	protected void btnSignInPowerBI(ActionEvent evt) throws Exception {
		showSignIn();
	}

	
	protected void setPlugin(UploadPowerBIPlugin plugin) {
		this.plugin = plugin;
	}
	
	/**
	 * Loads the given string as HTML content in the web view, replacing whatever page it showed.
	 */
	public void setWebContent(String value) {
		browserView.getEngine().loadContent(value);
	}
	
	
	/**
	 * The panes are switched before sign-in starts, then the web view is handed to the plugin for
	 * the authorization page.
	 */
	public void showSignIn() {
		panelUpload.setVisible(false);
		panelSignin.setVisible(true);
		plugin.signInPowerBI(browserView);
	}
	
	
	public void showUpload() {
		panelUpload.setVisible(true);
		panelSignin.setVisible(false);
	}

	public void disableLoadButton(boolean disabled) {
		buttonLoad.disableProperty().set(disabled);
	}
	
	
}
