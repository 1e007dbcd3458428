/*
 * Composes the sign-in and Power BI REST endpoint URLs from fixed constants. The no-argument
 * constructor fills both the authorize and token URLs, while the package constructor stores only
 * the authority URL it is given. Every URL is built through tryGetURL, so a malformed address
 * yields null after a printed stack trace, not an exception.
 */
package solvedex.filemanager.plugins.powerbi.impl;

import java.net.MalformedURLException;
import java.net.URL;

public class Authority {

    private static final String HOST = "https://login.windows.net";
    private static final String TENANT_NAME = "common";
    private static final String OAUTH = ( HOST + "/" + TENANT_NAME + "/oauth2" );
    private static final String AUTHORIZE = ( OAUTH + "/authorize" );
    private static final String TOKEN = ( OAUTH + "/token" );
    private static final String API = "https://api.powerbi.com/v1.0";
    private static final String DATASETS = API + "/myorg/datasets";
    private static final String TABLE_FORMAT =
            API + "/myorg/datasets/{dataset_id}/tables/{table_name}/rows";

    private final URL authorityUrl;
    private URL tokenUrl;

    Authority( URL authorityUrl ) {
        this.authorityUrl = authorityUrl;
    }

    public Authority() {
        this.authorityUrl = tryGetURL( AUTHORIZE );
        this.tokenUrl = tryGetURL( TOKEN );
    }

    private URL tryGetURL( String uri ) {
        try {
            return new URL( uri );
        } catch ( MalformedURLException e ) {
            e.printStackTrace();
        }
        return null;
    }

    public URL getAuthoriyUrl() {
        return this.authorityUrl;
    }

    public URL getTokenUrl() {
        return this.tokenUrl;
    }

    /**
     * This URL is built anew on each call, unlike the two URLs the constructor stores.
     */
    public URL getDatasetsUrl() {
        return tryGetURL( DATASETS );
    }

    /**
     * Both placeholders are replaced verbatim: dataset abc and table Sales give a path ending in
     * /datasets/abc/tables/Sales/rows. A null argument makes replace throw NullPointerException.
     */
    public URL getTableUrl( String datasetID, String tableName ) {
        String url = TABLE_FORMAT
                .replace( "{dataset_id}", datasetID )
                .replace( "{table_name}", tableName );
        return tryGetURL( url );
    }
}
