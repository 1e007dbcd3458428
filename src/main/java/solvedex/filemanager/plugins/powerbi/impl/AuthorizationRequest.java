/*
 * Sends a GET to the authorize URL asking for an authorization code with the configured client and
 * redirect values, then hands the response body to an optional fetcher.
 */
package solvedex.filemanager.plugins.powerbi.impl;

import java.io.IOException;

public class AuthorizationRequest {
    private AuthorizationConfig config;
    private Authority authority;
    private AuthorizationCodeFetcher fetcher;

    /**
     * config and authority must be set through the fluent setters before calling; without a
     * fetcher, the response is discarded.
     */
    public void send() throws IOException {
        Http http = new Http();
        Http.Response response = http
                .url( authority.getAuthoriyUrl() )
                .param( "response_type", "code" )
                .param( "client_id", config.CLIENT_ID )
                .param( "redirect_uri", config.REDIRECT_URI )
                .get();

        if ( fetcher != null )
            fetcher.from( response.body );
    }

    public AuthorizationRequest config(AuthorizationConfig config) {
        this.config = config;
        return this;
    }

    public AuthorizationRequest authority(Authority authority) {
        this.authority = authority;
        return this;
    }

    public AuthorizationRequest fetcher(AuthorizationCodeFetcher fetcher) {
        this.fetcher = fetcher;
        return this;
    }
}
