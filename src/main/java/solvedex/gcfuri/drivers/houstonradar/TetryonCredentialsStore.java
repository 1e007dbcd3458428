/*
 * Stores the login of one Houston Radar service under an ID built from its service ID; service
 * "a1", for example, gives "tetryon_a1". get and set each open the program's credentials under
 * that ID, so the same service ID always reaches the same entry.
 */
package solvedex.gcfuri.drivers.houstonradar;

import solvedex.gcfreader.SOLVEDEXCredentials;
import solvedex.gcfuri.get.GCFDomainCache;
import solvedex.security.GCCredentials;
import solvedex.security.GCCredentialsStore;

/**
 * The login of one Houston Radar service, kept with the program's other credentials under
 * "tetryon_SERVICEID".
 */
public class TetryonCredentialsStore implements GCCredentialsStore {
	private final GCFDomainCache domainDir;
	private final String serviceID;

	public TetryonCredentialsStore(GCFDomainCache domainDir, String serviceID) {
		this.domainDir = domainDir;
		this.serviceID = serviceID;
	}

	public GCFDomainCache getDomainDir() {
		return domainDir;
	}

	@Override
	public String getStoreID() {
		return "tetryon_" + serviceID;
	}

	@Override
	public GCCredentials get() throws SecurityException {
		return new SOLVEDEXCredentials(getStoreID()).get();
	}

	@Override
	public void set(GCCredentials creds) {
		new SOLVEDEXCredentials(getStoreID()).set(creds);
	}
}
