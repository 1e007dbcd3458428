/*
 * Posts a JSON dataset definition to the datasets URL with the bearer token and wraps the reply in
 * a CreateDatasetResponse, which parses it at once.
 */
package solvedex.filemanager.plugins.powerbi.impl;

import java.io.IOException;

public class CreateDatasetRequest extends AuthorizedRequest<CreateDatasetRequest> {
    private String dataset;

    /**
     * Takes the JSON text of the definition, which is sent as the body unchanged.
     */
    public CreateDatasetRequest dataset(String datasetJson) {
        this.dataset = datasetJson;
        return this;
    }

    public CreateDatasetResponse send() throws IOException {
        Http http = new Http();
        Http.Response response = http.url(authority.getDatasetsUrl())
                .contentType("application/json")
                .header("Authorization", "Bearer " + authorization)
                .content(dataset)
                .post();
        return new CreateDatasetResponse( response );
    }
}
