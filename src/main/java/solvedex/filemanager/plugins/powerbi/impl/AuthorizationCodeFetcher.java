/*
 * Contract for extracting an Authorization from a response body and delivering it through a
 * callback.
 */
package solvedex.filemanager.plugins.powerbi.impl;

public interface AuthorizationCodeFetcher {
    void setCallback( Callback<Authorization> callback);
    void from(String body);
}
