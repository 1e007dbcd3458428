/*
 * Fetches the list of datasets with a GET that carries the bearer token; the requested name goes
 * to GetDatasetResponse, which picks the matching entry.
 */
package solvedex.filemanager.plugins.powerbi.impl;

import java.io.IOException;

public class GetDatasetRequest extends AuthorizedRequest<GetDatasetRequest> {
    private String dataset;

    /**
     * The name is not sent; it only selects an entry from the returned list.
     */
    public GetDatasetRequest dataset(String datasetName) {
        this.dataset = datasetName;
        return this;
    }

    public GetDatasetResponse send() throws IOException {
        Http http = new Http();
        Http.Response response = http.url(authority.getDatasetsUrl())
                .contentType("application/json")
                .header("Authorization", "Bearer " + authorization)
                .get();
        return new GetDatasetResponse( response, dataset );
    }
}
