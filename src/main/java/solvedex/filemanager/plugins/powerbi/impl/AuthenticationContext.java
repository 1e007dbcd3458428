/*
 * Obtains tokens against an Authority. The three-argument AcquireToken stores the resource, client
 * and redirect values, then runs an AcquireTokenCallable on the calling thread; that callable
 * calls the no-argument AcquireToken, which sends a TokenRequest to the token URL. The raw
 * response is then passed to a handler. AcquireTokenSilent instead uses the refresh-token grant
 * with the current config.
 */
package solvedex.filemanager.plugins.powerbi.impl;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AuthenticationContext {

    private ExecutorService service;
    private Authority authority;
    private Authentication authentication;
    private String resourceUri;
    private String redirectUri;
    /**
     * AcquireTokenSilent uses this default until config() replaces it.
     */
    private AuthorizationConfig config = new AuthorizationConfig();

    /**
     * Uses the default Authority, whose constructor also sets the token URL; no executor is
     * created here.
     */
    public AuthenticationContext() {
        this.authority = new Authority();
    }

    /**
     * Throws MalformedURLException if the string is not a URL, and creates a one-thread executor.
     */
    public AuthenticationContext(String authority) throws Exception {
        this.service = Executors.newFixedThreadPool(1);
        this.authority = new Authority(new URL(authority));
    }

    public AuthenticationResult AcquireToken(String resourceUri, String client_id, String redirectUri)
            throws Exception {
        this.resourceUri = resourceUri;
        this.redirectUri = redirectUri;
        this.authentication = new Authentication( client_id );

        AuthenticationContext.CallbackImpl cb = new AuthenticationContext.CallbackImpl();
        AcquireTokenCallable callable = new AcquireTokenCallable(this, cb);
        // execute runs directly on this thread, not through call, so the CallbackImpl passed in is
        // not notified.
        AuthenticationResult result = callable.execute();

        ResponseHandler handler = new ResponseHandler();
        handler.handleResponse(result.response);

        return result;
    }

    class CallbackImpl implements Callback<AuthenticationResult> {
        @Override
        public void onSuccess(AuthenticationResult result) {

        }

        @Override
        public void onFail(Throwable ex) {

        }
    }

    public AuthenticationResult AcquireToken() throws IOException {
        URL url = this.authority.getTokenUrl();
        TokenRequest request = new TokenRequest( url );
        AuthenticationResult result = request.send();

        return result;
    }

    public AuthenticationContext config(AuthorizationConfig config)
    {
        this.config = config;
        return this;
    }

    public AuthenticationResult AcquireTokenSilent() throws IOException {
        RefreshTokenRequest request = new RefreshTokenRequest();
        AuthenticationResult result = request
                .config(config)
                .authority(authority)
                .send()
                .result();
        return result;
    }
}
