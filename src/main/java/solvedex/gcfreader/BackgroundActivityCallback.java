/*
 * Listener for background activities: list changes, progress messages with a numeric progress
 * value, and completion with an exception argument.
 */
package solvedex.gcfreader;

public interface BackgroundActivityCallback {
    public void listChanged(Iterable<BackgroundActivity> activities);
    public void action(BackgroundActivity activity, String message, double progress);
    public void completed(BackgroundActivity activity, Exception exception);
}
