/*
 * Obtains a fresh access token by posting a refresh_token grant to the token URL with the
 * configured client, refresh token and resource; RefreshTokenResponse wraps the reply.
 */
package solvedex.filemanager.plugins.powerbi.impl;

import java.io.IOException;

public class RefreshTokenRequest {
    private AuthorizationConfig config;
    private Authority authority;

    /**
     * config and authority must be set first, and the authority must come from the no-argument
     * constructor to have a token URL.
     */
    public RefreshTokenResponse send() throws IOException {
        Http http = new Http();
        Http.Response response = http
                .url(authority.getTokenUrl())
                .param("grant_type", "refresh_token")
                .param("client_id", config.CLIENT_ID)
                .param("refresh_token", config.REFRESH_TOKEN)
                .param("resource", config.RESOURCE_ID)
                .post();
        RefreshTokenResponse res = new RefreshTokenResponse(response);
        return res;
    }

    public RefreshTokenRequest config(AuthorizationConfig config) {
        this.config = config;
        return this;
    }

    public RefreshTokenRequest authority(Authority authority) {
        this.authority = authority;
        return this;
    }
}
