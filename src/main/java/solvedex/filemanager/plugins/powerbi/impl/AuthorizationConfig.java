/*
 * Shared settings for the OAuth requests: the first three fields can change per session, and the
 * last three are fixed per instance.
 */
package solvedex.filemanager.plugins.powerbi.impl;

public class AuthorizationConfig {
    public String USERNAME = "";
    public String AUTHORIZATION_CODE = "";
    public String REFRESH_TOKEN = "YOUR_REFRESH_TOKEN";

    public final String RESOURCE_ID = "https://analysis.windows.net/powerbi/api";
    public final String CLIENT_ID = "YOUR_CLIENT_ID";
    public final String REDIRECT_URI = "https://login.live.com/oauth20_desktop.srf";
}
