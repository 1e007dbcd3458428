/*
 * Fills in an organization's co-branding details from a properties file or a Properties object.
 * Keys such as orgid, name, slogan, homepage, country, email, address, phone and logo are mapped
 * onto the inherited fields and headquarters contact.
 */
package solvedex.domod;

import com.vaultagemedia.apputils.CopyUtils;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class SolveDexOrganizationCobranding extends SolveDexOrganization {

	private static final long serialVersionUID = 1L;

	/* optional services enabled for this organization */
	public static class GCFM_Cobranding_Services {
		public boolean video = false;
	}
	public final GCFM_Cobranding_Services services = new GCFM_Cobranding_Services();

	public void setFromProperties(File f) throws IOException {
		Properties props = CopyUtils.loadProperties(f);
		setFromProperties(props);
	}

	public void setFromProperties(Properties props) {
		String _orgID = props.getProperty("orgid");
		// orgid is optional, but if present it must parse as a long, or a NumberFormatException
		// escapes.
		if(_orgID!=null){
			setOrgID(Long.parseLong(_orgID));
		}
		// The remaining keys are applied even when absent, which passes null to each setter or
		// field.
		setName(props.getProperty("name"));
		
		setDescription(props.getProperty("slogan"));

		website = props.getProperty("homepage");

		super.setRegion(props.getProperty("country"));
		
		getHQ().setEmail(props.getProperty("email"));

		getHQ().homeAddress().setText(props.getProperty("address"));
		
		getHQ().setPhoneOffice(props.getProperty("phone"));

		logo = props.getProperty("logo");
		
		try {
			// The key's presence alone turns video on, so services.video=false still sets it true;
			// nothing here sets it back to false.
			if(props.getProperty("services.video")!=null) {
				services.video = true;
			}
		}catch(Exception E) {}
	}
}
