/*
 * Base for callables that run one authentication step in execute and report its outcome to an
 * optional callback.
 */
package solvedex.filemanager.plugins.powerbi.impl;

import java.util.concurrent.Callable;

public abstract class AuthenticationCallable<T> implements Callable<T> {

    DataHttpHeaders headers;
    AuthenticationContext context;
    Callback<T> callback;

    public AuthenticationCallable( AuthenticationContext context, Callback<T> callback ) {
        this.context = context;
        this.callback = callback;
    }

    abstract T execute();

    /**
     * Any exception from execute goes to onFail instead of the caller, and onSuccess runs only
     * when execute returns normally; with a null callback, both outcomes are dropped.
     */
    @Override
    public T call() throws Exception {
        T result = null;
        try {
            result = execute();
            if ( callback != null )
                callback.onSuccess( result );
        } catch( Exception ex ) {
            if ( callback != null )
                callback.onFail( ex );
        }
        return null;
    }

}
