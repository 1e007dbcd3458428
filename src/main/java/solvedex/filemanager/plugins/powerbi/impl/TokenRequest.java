/*
 * Sends a GET request to the given URL with the query parameters of an authorization-code request.
 * The raw response body and the response itself come back inside an AuthenticationResult. The body
 * is returned whatever the status code.
 */
package solvedex.filemanager.plugins.powerbi.impl;

import java.io.IOException;
import java.net.URL;

public class TokenRequest {
  private final URL url;
  private String clientID;
  private String redirectUri;
  private String query;


  public TokenRequest(URL url) {
    this.url = url;
    this.clientID = "YOUR_CLIENT_ID";
    this.redirectUri = "https://login.live.com/oauth20_desktop.srf";
  }

  public AuthenticationResult send() throws IOException {
    Http http = new Http();
    http
      .url(url)
      .param("response_type", "code")
      .param("client_id", clientID)
      .param("redirect_uri", redirectUri);

    Http.Response response = http.get();
    AuthenticationResult result = new AuthenticationResult();
    result.html = response.body;
    result.response = response;
    return result;
  }

}
