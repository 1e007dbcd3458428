/*
 * Exchanges an authorization code for tokens by posting an authorization_code grant to the token
 * URL, taking client, code, redirect and resource from the config.
 */
package solvedex.filemanager.plugins.powerbi.impl;

import java.io.IOException;

public class ExchangeTokenRequest {
    private AuthorizationConfig config;
    private Authority authority;

    /**
     * config must already hold AUTHORIZATION_CODE and authority must have a token URL;
     * ExchangeTokenResponse parses the reply.
     */
    public ExchangeTokenResponse send() throws IOException {
        Http http = new Http();
        Http.Response response = http
                .url(authority.getTokenUrl())
                .param("grant_type", "authorization_code")
                .param("client_id", config.CLIENT_ID)
                .param("code", config.AUTHORIZATION_CODE)
                .param("redirect_uri", config.REDIRECT_URI)
                .param("resource", config.RESOURCE_ID)
                .post();
        ExchangeTokenResponse res = new ExchangeTokenResponse(response);
        return res;
    }

    public ExchangeTokenRequest config(AuthorizationConfig config) {
        this.config = config;
        return this;
    }

    public ExchangeTokenRequest authority(Authority authority) {
        this.authority = authority;
        return this;
    }
}
