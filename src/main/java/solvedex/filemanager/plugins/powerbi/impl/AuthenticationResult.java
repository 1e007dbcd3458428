/*
 * Carries an access token, empty by default, plus an HTML summary and the raw response.
 */
package solvedex.filemanager.plugins.powerbi.impl;

public class AuthenticationResult {
    public String accessToken = "";
    public String html;
    public Http.Response response;
}
