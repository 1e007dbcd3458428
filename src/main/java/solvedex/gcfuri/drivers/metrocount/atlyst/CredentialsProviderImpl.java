/*
 * Looks up credentials for an index in the application's credentials store whose ID is a fixed
 * prefix plus that index, with a null index treated as "0".
 */
package solvedex.gcfuri.drivers.metrocount.atlyst;

import solvedex.gcfreader.GCFReaderApplication;
import solvedex.security.GCCredentials;

import java.util.function.Function;

public class CredentialsProviderImpl implements Function<String, GCCredentials> {
    private final GCFReaderApplication gcfm = GCFReaderApplication.instance;

    @Override
    public GCCredentials apply(String index) {
        String storeID = "atlyst_" + (index != null ? index : "0");
        return gcfm.getCredentialsManager().getCredentialsStore(storeID).get();
    }
}
