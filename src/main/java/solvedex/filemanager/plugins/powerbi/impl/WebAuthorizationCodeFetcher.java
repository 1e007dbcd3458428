/*
 * Runs an authorization-code sign-in inside a WebView: from() attaches a location listener and
 * loads a built-in HTML form holding the request parameters. As the user signs in, the listener
 * records the user name from one redirect. When the location reaches the redirect URI with a code,
 * it extracts the code, detaches itself and passes both values to the callback. setCallback must
 * be called before that redirect, since the callback is used without a null check.
 */
package solvedex.filemanager.plugins.powerbi.impl;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.web.WebView;

public class WebAuthorizationCodeFetcher implements AuthorizationCodeFetcher {

  private WebView webView;
  private String authorizationCode;
  private Callback<Authorization> callback;

  public WebAuthorizationCodeFetcher(WebView webView) {
    this.webView = webView;
  }

  /**
   * The auto-submit script sits inside an HTML comment, so the form is sent only when Submit is
   * pressed.
   */
  private String content = "<html>\r\n" + 
  		"\r\n" + 
  		"<head>\r\n" + 
  		"    <title>Continue</title>\r\n" + 
  		"</head>\r\n" + 
  		"\r\n" + 
  		"<body>\r\n" + 
  		"    <form method=\"POST\" name=\"hiddenform\" action=\"https://login.microsoftonline.com/common/oauth2/authorize\">\r\n" + 
  		"        <input name=\"response_type\" value=\"code\" />\r\n" + 
  		"        <input name=\"redirect_uri\" value=\"https://login.live.com/oauth20_desktop.srf\" />\r\n" + 
  		"        <input name=\"client_id\" value=\"YOUR_CLIENT_ID\" />\r\n" + 
  		"        <input name=\"resource\" value=\"https://analysis.windows.net/powerbi/api\" />\r\n" + 
  		"            \r\n" + 
  		"        <input type=\"submit\" value=\"Submit\" />\r\n" + 
  		"        <noscript>\r\n" + 
  		"            <p>Script is disabled. Click Submit to continue</p>\r\n" + 
  		"            <input type=\"submit\" value=\"Submit\" />\r\n" + 
  		"        </noscript>\r\n" + 
  		"    </form>\r\n" + 
  		"    \r\n" + 
  		"    <!-- <script language=\"javascript\">window.setTimeout('document.forms[0].submit()', 0);</script> -->\r\n" + 
  		"</body>\r\n" + 
  		"\r\n" + 
  		"</html>";

  @Override
  public void from(String webContent) {
    webView.getEngine().locationProperty().addListener(listener);
    webView.getEngine().loadContent(content);
  }

  ChangeListener<String> listener = new ChangeListener<String>() {
    final String auth_head = "https://login.live.com/oauth20_authorize.srf";
    final String head = "https://login.live.com/oauth20_desktop.srf?code=";
    final String tail = "&session_state=";
    // One Authorization object is reused, so a user name captured on an earlier page is still set
    // when the code arrives.
    final Authorization authorization = new Authorization();

    @Override
    public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
      if (newValue.startsWith(auth_head)) {
        int index = newValue.indexOf("username=");
        index += "username=".length();
        // Everything after username= up to the end of the URL is kept, with only %40 turned into
        // @.
        authorization.username = newValue.substring(index).replaceAll("%40", "@");
      }
      if (newValue.startsWith(head)) {
        authorizationCode = getBetween(newValue, head, tail);
        // Removing the listener keeps any later location change from reporting a second code.
        webView.getEngine().locationProperty().removeListener(listener);
        authorization.code = authorizationCode;
        callback.onSuccess(authorization);
      }
    }
  };
  
  /**
   * Takes the text from the end of head up to the first tail, assuming source starts with head;
   * for ...?code=ABC&session_state=XYZ it returns ABC, and a missing tail makes substring throw.
   */
  private String getBetween(String source, String head, String tail) {
    return source.substring(head.length(), source.indexOf(tail));
  }

  @Override
  public void setCallback(Callback<Authorization> callback) {
    this.callback = callback;
  }
}
