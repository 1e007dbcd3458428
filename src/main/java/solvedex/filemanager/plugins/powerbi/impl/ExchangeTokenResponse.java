/*
 * Parses a token endpoint reply: a 200 status reads access token, expiry, resource, scope and
 * refresh token from the JSON body, and any other status leaves all five null. result copies the
 * access token into an AuthenticationResult and builds an HTML summary of the other fields.
 */
package solvedex.filemanager.plugins.powerbi.impl;

import java.util.Map;

public class ExchangeTokenResponse {
    private Http.Response response;
    private String accessToken;
    private String expiresIn;
    private String resource;
    private String scope;
    private String refreshToken;

    public ExchangeTokenResponse(Http.Response response) {
        this.response = response;
        if (response.code == 200) {
            handle200OK();
        } else {
            handleError();
        }
    }

    private void handleError() {
    }

    private void handle200OK() {
        Map obj = RefreshTokenResponse.parseJSON(response.body);
        this.accessToken = (String)obj.get("access_token");
        this.expiresIn = (String)obj.get("expires_in");
        this.resource = (String)obj.get("resource");
        this.scope = (String)obj.get("scope");
        this.refreshToken = (String)obj.get("refresh_token");
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * On a non-200 reply, the access token copied here is null, replacing the empty-string
     * default, and every HTML field reads null.
     */
    public AuthenticationResult result() {
        AuthenticationResult result = new AuthenticationResult();
        result.accessToken = accessToken;
        result.html =
                "<h1>Refresh Token:</h1><br/>"+
                        "<h2>Expires in: " + expiresIn +"<br/>" +
                        "Resource: " + resource + "<br/>" +
                        "Scope: " + scope + "<br/>" +
                        "Token: " + refreshToken + "</h2>";
        return result;
    }
}
