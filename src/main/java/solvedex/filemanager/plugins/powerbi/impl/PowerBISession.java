/*
 * Runs the Power BI upload sequence with one shared Authority and config. login trades the
 * configured refresh token for an access token, findDataset resolves a dataset name to an id, and
 * addRows posts rows to a table of that dataset. Each step reads state stored by the previous one,
 * so they must run in that order. Log must be initialized for the messages to be written.
 */
package solvedex.filemanager.plugins.powerbi.impl;

import java.io.IOException;

public class PowerBISession {
    private AuthorizationConfig config = new AuthorizationConfig();
    private Authority authority = new Authority();
    private String authorization = null;
    private String datasetID = null;

    public void login() throws IOException {

        // get tokens
        RefreshTokenRequest request = new RefreshTokenRequest();
        AuthenticationResult result = request
                .config(config)
                .authority(authority)
                .send()
                .result();

        Log.append( "Login successful." );

        this.authorization = result.accessToken;
    }

    /**
     * Call this before login, which reads the refresh token from the config.
     */
    public void config( AuthorizationConfig value )
    {
        this.config = value;
    }

    public void findDataset( String datasetName ) throws IOException {
        GetDatasetRequest request = new GetDatasetRequest();

        GetDatasetResponse response = request
                .authority(authority)
                .authorize(authorization)
                .dataset(datasetName)
                .send();

        this.datasetID = response.id;

        Log.append( "Find database: id " + response.id + ", name: " + response.name );
    }

    public void addRows( String table, String rowsJson ) throws IOException {
        AddRowRequest request = new AddRowRequest();
        Http.Response response = request
                .authority(authority)
                .authorize(authorization)
                .dataset(datasetID)
                .table(table)
                .rows(rowsJson)
                .send();
        // Only status 200 counts as success; any other code is logged with its value.
        if ( response.code == 200 )
            Log.append( "Send file success." );
        else
            Log.append( "Send file failure (" + response.code + ")" );
    }

}
