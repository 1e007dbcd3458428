/*
 * Shows the machine code, license key and license status in a settings view, and saves the edited
 * code and key. `_init` runs both on FXML initialization and each time the view is shown through
 * `setView`, so the fields are refreshed from the engine every time. `onSave` writes the two
 * fields into the engine configuration and persists it.
 */
package solvedex.filemanager;

import solvedex.gcfreader.GCFReaderConfiguration;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.scene.control.TextField;

public class LicenseSettingsController extends GCFileManagerAbstractController implements SettingsController.SetView {
	@FXML TextField textMachineCode;
	@FXML TextField textLicenseKey;
	@FXML TextField textLicenseType;
	@FXML TextField textExpiring;
	
	@FXML public void initialize() {_init();}

	@Override public void setView() throws Exception {_init();}
	
	@Override public String getTitleID() {return "menu.systemsettings.licensestatus";}
	
	private void _init() {
		String code = null;
		try {
			// If the lookup fails, the error is reported and the field is set to null, leaving it
			// blank.
			code = this.getGCFileManager().machineCodeAccess.getMachineCode();
		} catch (Exception ex) {
			getGCFileManager().handleException(ex, "machine code");
		}
		textMachineCode.setText(code);
		
		textLicenseKey.setText(getEngine().config.licenseKey);
		textExpiring.setText("");
		textLicenseType.setText(getEngine().licensing.getStatus().toString());
	}

	@FXML
	private void onSave() throws IOException {
		GCFReaderConfiguration config = getEngine().config;
		// Null field text is stored as an empty string.
		config.machineCode = notNull(textMachineCode.getText());
		config.licenseKey = notNull(textLicenseKey.getText());
		getEngine().saveConfigPropertiesFile();
	}
	
	private String notNull(String value) {return value==null ? "" : value;}
}
