/*
 * Turns an HTTP token response into token fields. A 200 status has its JSON body parsed and four
 * string fields read from it, while any other status leaves every field null. result() then
 * packages the access token with a small HTML summary of those fields.
 */
package solvedex.filemanager.plugins.powerbi.impl;

import com.vaultagemedia.io.json.SimpleJSONParser;

import java.util.HashMap;
import java.util.Map;

public class RefreshTokenResponse {
  private final Http.Response response;
  private String accessToken;
  private String expiresIn;
  private String resource;
  private String scope;

  public RefreshTokenResponse(Http.Response response) {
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
    // A body that fails to parse yields an empty map, so every field below ends up null.
    Map obj = parseJSON(response.body);

    accessToken = (String) obj.get("access_token");
    expiresIn = (String) obj.get("expires_in");
    resource = (String) obj.get("resource");
    scope = (String) obj.get("scope");
  }

  public String getAccessToken() {
    return accessToken;
  }

  public AuthenticationResult result() {
    AuthenticationResult result = new AuthenticationResult();
    result.accessToken = accessToken;
    // String concatenation prints a null field as the text null.
    result.html = "<h1>Access Token:</h1><br/>Expires in: " + expiresIn
      + "<br/>Resource: " + resource + "<br/>Scope: " + scope
      + "<br/>Token: " + result.accessToken;
    return result;
  }

  public static Map parseJSON(String value) {
    try {
      return SimpleJSONParser.parseStringAsObject(value);
    } catch (Exception e) {
      return new HashMap<String, String>();
    }
  }

}
