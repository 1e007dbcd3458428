/*
 * Credentials store for one service that, rather than reading storage of its own, asks the running
 * reader application's credentials manager for the store with the same ID and returns its
 * credentials.
 */
package solvedex.gcfuri.drivers.houstonradar;

import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfuri.get.GCFDomainCache;
import solvedex.security.GCCredentials;

public class TetryonCredentialsStore2 extends TetryonCredentialsStore {
    private final GCFReaderApplication gcfm;

    TetryonCredentialsStore2(GCFDomainCache domainDir, String serviceID, GCFReaderApplication gcfm) {
        super(domainDir, serviceID);
        this.gcfm = gcfm;
    }

    @Override
    public GCCredentials get() throws SecurityException {
        return gcfm.getCredentialsManager().getCredentialsStore(getStoreID()).get();
    }

}
