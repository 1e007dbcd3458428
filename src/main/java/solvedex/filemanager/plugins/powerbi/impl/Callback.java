/*
 * Reports either a result or the throwable that prevented one.
 */
package solvedex.filemanager.plugins.powerbi.impl;

public interface Callback<T> {
    void onSuccess(T result);
    void onFail(Throwable ex);
}
