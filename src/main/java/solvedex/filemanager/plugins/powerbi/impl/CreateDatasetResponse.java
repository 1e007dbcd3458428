/*
 * Interprets the reply to a dataset creation by status code; only 201 parses the body, reading id
 * and name from its JSON, and result turns them into a RestResult.
 */
package solvedex.filemanager.plugins.powerbi.impl;

import java.util.Map;

public class CreateDatasetResponse {
    private Http.Response response;
    private String id;
    private String name;

    public CreateDatasetResponse( Http.Response response ) {
        this.response = response;
        if (response.code == 200) {
            handle200OK();
        } else if (response.code == 201) {
            handle201Success();
        } else {
            handleError();
        }
    }

    private void handle201Success() {
        Map obj = RefreshTokenResponse.parseJSON(response.body);
        this.id = (String)obj.get("id");
        this.name = (String)obj.get("name");
    }

    private void handleError() {
    }

    private void handle200OK() {

    }

    /**
     * For any other status, id and name stay null, so the HTML shows the text null and the id
     * property is set to null.
     */
    public RestResult result() {
        RestResult result = new RestResult();
        result.properties.put("id", id);
        result.html = "<h1>Table Created:</h1><br/>"+
                "<h2>Name: " + name + "<br/>" +
                "ID: " + id + "<br/>" +
                "</h2>";
        return result;
    }
}
