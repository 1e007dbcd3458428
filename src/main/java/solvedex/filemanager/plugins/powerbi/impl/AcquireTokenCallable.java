/*
 * Adapts the context's no-argument token acquisition to the callable base, so that running it on
 * an executor reports the result through the callback.
 */
package solvedex.filemanager.plugins.powerbi.impl;

import java.io.IOException;

public class AcquireTokenCallable extends AuthenticationCallable<AuthenticationResult> {

    public AcquireTokenCallable( AuthenticationContext context, Callback<AuthenticationResult> callback ) {
        super( context, callback );
        this.headers = new DataHttpHeaders();

    }

    /**
     * When the token request throws an IOException, this prints its stack trace and returns null.
     */
    @Override
    AuthenticationResult execute() {
        try {
            AuthenticationResult result = this.context.AcquireToken();
            return result;
        } catch ( IOException e ) {
            e.printStackTrace();
        }
        return null;
    }

}
