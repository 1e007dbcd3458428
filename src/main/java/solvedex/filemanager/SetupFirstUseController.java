/*
 * First-use setup dialog. initialize pre-fills the e-mail from stored credentials and the region
 * from the traffic config's domain, and shows the cobranding partner name. onClickConfirm
 * validates both fields, stores the e-mail through the credentials manager and the region as the
 * traffic config's domain, then closes the dialog. Errors are shown in labelErrors rather than
 * propagated.
 */
package solvedex.filemanager;

import com.vaultagemedia.apputils.Nullifier;

import solvedex.domod.EmailValidator;
import solvedex.gcfreader.GCFReaderConfiguration;
import solvedex.gcfreader.config.GC_Traffic_Config;
import solvedex.gcfuri.protocol.GCFDomain;
import solvedex.security.GCCredentials;

import java.util.function.Predicate;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class SetupFirstUseController extends GCFileManagerAbstractController
{
	
	@FXML
	TextField textEmail;
	
	@FXML
	Label labelPartner;
	
	@FXML
	TextField textRegionID;
	
	@FXML
	Label labelErrors;
	
	private GCFReaderConfiguration config() { return this.getEngine().config; }
	
	@FXML
	public void initialize()
	{
		String email = null ;
		String region = null ;

		// The e-mail is read before the region, so if reading the config fails, the e-mail field
		// is still filled and the error message appears.
		try
		{
			GCCredentials credentials = getEngine().getCredentialsManager().getGCCredentials();
			if (credentials != null)
			{
				email = credentials.getId();
			}
			else
				email = "" ;
			region = config().getGCTraffic().domain.toString() ;
		} catch (Exception e) {
			this.labelErrors.setText(e.getMessage());
		}

		
		textEmail.setText(email);
		textRegionID.setText(region);
	
		getGCFileManager();
		// When nullify yields null, the label shows "N/A".
		String partnerName = Nullifier.nullify(GCFileManager.COBRANDING.getName());
		labelPartner.setText(partnerName != null ? partnerName : "N/A");
		
		super.setNodeForAdjustingPopup(this.labelErrors);
	}
	

	@FXML
	private void onClickConfirm(ActionEvent evt)
	{
		// Clears the previous error first, so only the result of this attempt is shown.
		labelErrors.setText(null);
		try
		{
			assertValid();
		} catch (Exception e) {
			labelErrors.setText(e.getMessage());
			return;
		}
		String email = getEmail();
		String regionID = getRegionID();
		// A field that nullify turns into null is skipped, leaving the stored value as it was.
		if (email != null)
			getEngine().getCredentialsManager().storeGCEmail(email);
		if (regionID != null)
		{
			GC_Traffic_Config gcTraffic = config().getGCTraffic();
			gcTraffic.setDomain(regionID);
			try
			{
				config().storeGCTraffic(gcTraffic);
			} catch (Exception e) {
				labelErrors.setText(e.getMessage());
			}
		}
		close();
	}
	
	private String getEmail()
	{
		String email = Nullifier.nullify(textEmail.getText());
		return email;
	}
	
	private String getRegionID()
	{
		String regionID = Nullifier.nullify(textRegionID.getText());
		return regionID;
	}
	
	@FXML
	private void clickHelp(ActionEvent evt)
	{
		this.getGCFileManager().openHelpTopic("screen_setup");
	}
	
	/**
	 * The e-mail must pass EmailValidator. A region, when given, is parsed as a GCFDomain and must
	 * have exactly two levels. Failures are reported through GCThrowException, and onClickConfirm
	 * shows the resulting message.
	 */
	private void assertValid() throws Exception
	{
		Predicate<String> validator = new EmailValidator(true);
		if (!validator.test(getEmail())) {
			GCThrowException.InvalidEmail(this.getEmail());
		}

		if (this.getRegionID() != null) {
			GCFDomain domain = GCFDomain.parse(textRegionID.getText());
			if (domain.numberOfLevels() != 2) {
				GCThrowException.InvalidRegion(textRegionID.getText());
			}
		}
	}
}
