/*
 * Finds a dataset id by name in a datasets listing: 200 and 201 replies both scan the JSON value
 * list, and other statuses leave id null.
 */
package solvedex.filemanager.plugins.powerbi.impl;

import java.util.List;
import java.util.Map;

public class GetDatasetResponse {
    private Http.Response response;
    public String id;
    public String name;

    public GetDatasetResponse(Http.Response response, String datasetName) {
        this.response = response;
        this.name = datasetName;
        if (response.code == 200) {
            handle200OK();
        } else if (response.code == 201) {
            handle201Success();
        } else {
            handleError();
        }
    }

    /**
     * Field initializers run before the constructor body, so found is false when the scan starts
     * even though it is declared here.
     */
    boolean found = false;

    private void handle201Success() {
        Map body = RefreshTokenResponse.parseJSON(response.body);
        List array = (List)body.get( "value" );
        // take the id of the first dataset with a matching name
        array.forEach( (item) -> {
            Map obj = (Map)item;
            // found keeps the first match; later entries with the same name are skipped, and with
            // no match id stays null.
            if ( obj.get( "name" ).equals(name) && found == false ) {
                this.id = (String)obj.get("id");
                found = true;
            }
        });

    }

    private void handleError() {
    }

    private void handle200OK() {
        handle201Success();
    }

}
