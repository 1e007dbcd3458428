package solvedex.filemanager;

import com.vaultagemedia.io.ProxyConfiguration;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;

/**
 * 
 * Set proxy configuration
 *
 * 
 */
public class ProxySettingsController extends GCFileManagerAbstractController implements SettingsController.SetView{
	@FXML TextField textHost;
	@FXML TextField textPort;
	@FXML TextField textUsername;
	@FXML PasswordField textPassword;
	
	public ProxySettingsController() {
	}

	@Override
	public void setView() throws Exception {
		// Fields are filled from the proxy settings stored on file each time the view is shown.
		updateProxyView(getEngine().config.loadProxyFromFile());
	}

	@Override
	public String getTitleID() {
		return "menu.systemsettings.proxysettings";
	}


	/**
	 * Populate proxy data with values entered by user in the UI. 
     * @param proxy Proxy settings being manipulated.   
	 */
	private void setFromUI(ProxyConfiguration proxy) {
		proxy.hostName = textHost.getText();
		try {
			// A blank or non-numeric port leaves proxy.port at whatever the fresh
			// ProxyConfiguration holds.
			proxy.port = Integer.parseInt(textPort.getText());
		} catch (NumberFormatException e) {
			// keep the current port when the input is not a number
		}
		proxy.userName = textUsername.getText();
		proxy.password = textPassword.getText();
	}

	/**
	 * Update UI elements based on proxy data. 
     * @param proxy Proxy settings being manipulated.   
	 */
	private void updateProxyView(ProxyConfiguration proxy) {
		textHost.setText(proxy.hostName);
		textPort.setText(Integer.toString(proxy.getPort()));
		textUsername.setText(proxy.userName);
		textPassword.setText(proxy.password);	
	}
	
	/**
	 * Store the proxy data entered in the UI. 
	 * @throws IOException 
	 */
	@FXML private void onSave() throws IOException {
		// A fresh object is built from the UI, so only the values currently in the fields are
		// stored, not the loaded configuration.
		ProxyConfiguration proxy = new ProxyConfiguration();
		setFromUI(proxy);
		getEngine().storeProxy(proxy);
	}
	
	/**
	 * Test a connection with the specified proxy. if OK, show positive message, otherwise show error with details. 
	 */
	@FXML private void onTest() {
		// The test uses the unsaved values in the fields; nothing is stored here.
		ProxyConfiguration proxy = new ProxyConfiguration();
		setFromUI(proxy);

		try {
			getEngine().testProxyConnection(proxy);
		} catch (Exception e) {
			// The exception class name and message are shown so the user can see why the
			// connection failed.
			getGCFileManager().popup.alert("Proxy Connection Test", "Connection failed!", e.getClass().getName(), e.getMessage());
			return;
		} 
		getGCFileManager().popup.alert("Proxy Connection Test", "Connection success!");
	}

	/**
	 * Reset proxy configuration to empty values. 
	 * @throws IOException 
	 */
	@FXML private void onReset() throws IOException {
		// Only the fields are cleared; the stored configuration is unchanged until onSave runs.
		textHost.setText(null);
		textPort.setText(null);
		textUsername.setText(null);
		textPassword.setText(null);		
	}

}
