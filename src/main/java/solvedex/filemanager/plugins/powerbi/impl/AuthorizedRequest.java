/*
 * Fluent base for bearer-token requests; each setter returns this cast to T, so subclasses name
 * themselves as T to keep chained calls typed.
 */
package solvedex.filemanager.plugins.powerbi.impl;

public class AuthorizedRequest<T extends AuthorizedRequest> {
    protected String authorization;
    protected Authority authority;

    public T authorize(String authorization) {
        this.authorization = authorization;
        return (T) this;
    }

    public T authority(Authority authority) {
        this.authority = authority;
        return (T) this;
    }

}
