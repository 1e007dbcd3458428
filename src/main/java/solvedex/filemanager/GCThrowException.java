/*
 * Static helpers that each throw one specific exception. Some of them build their text from
 * message numbers looked up in the resource set by init. Those numbered helpers need init to be
 * called first, because the static field is otherwise null.
 */
package solvedex.filemanager;

import solvedex.domod.ResourceMessages;
import solvedex.domod.UserCancelledException;
import solvedex.formats.reports.NumericReportID;

/**
 * This class offers a single-line solution to throwing exceptions. It is sometimes
 * bothersome that an entire command must be wrapped with try/catch (or the method
 * must have a throws).
 */
public class GCThrowException {

    /**
     * Shared by every numbered-message helper and set only through init.
     */
    private static ResourceMessages messages;

    protected static void init(ResourceMessages m) {
        messages = m;
    }

    /**
     * A null msg gives just "User cancelled: ".
     */
    public static void UserCancelled(String msg) throws UserCancelledException {
        throw new UserCancelledException("User cancelled: " + (msg != null ? msg : ""));
    }

    public static void AlreadyRunning() {
        RuntimeException("Already running");
    }

    public static void ReportCannotBeProduced(NumericReportID reportID) throws ReportCannotBeProducedException {
        throw new ReportCannotBeProducedException(reportID);
    }

    public static void CannotAddTab(String reportKey, Exception ex) throws Exception {
        throw new Exception("Cannot add tab for " + reportKey, ex);
    }

    /**
     * Rethrows an unchecked exception unchanged and wraps a checked one, so callers always get a
     * RuntimeException and the cause is kept.
     */
    public static void RuntimeException(Exception e) throws RuntimeException {
        if (e instanceof RuntimeException) {
            throw (RuntimeException) e;
        }
        throw new RuntimeException(e);
    }

    /**
     * The context text is used only when wrapping. A RuntimeException passed in is rethrown
     * without it.
     */
    public static void RuntimeException(Exception e, String context) throws RuntimeException {
        if (e instanceof RuntimeException) {
            throw (RuntimeException) e;
        }
        throw new RuntimeException(context, e);
    }

    public static void TooManyChannels(int maxChannelid) throws RuntimeException {
        // Looks up message 118 and appends the given channel limit after a colon.
        RuntimeException(messages.getErrorMessage(118) + ": " + maxChannelid);
    }

    public static void YouMustSignIn() throws SecurityException {
        SecurityException("You must sign in");
    }

    public static void IllegalStationIDFormat(String newStationID) throws Exception {
        throwException(117);
    }

    public static void ProjectExists(long projectID) throws ProjectExistsException {
        throw new ProjectExistsException(projectID);
    }

    public static void InvalidEmail(String email) throws Exception {
        throwException(114);
    }

    public static void InvalidRegion(String regionID) throws Exception {
        throwException("Invalid Region " + regionID);
    }

    public static void throwException(String msg) throws Exception {
        throw new Exception(msg);
    }

    public static void throwException(int msgID) throws Exception {
        throwException(messages.getErrorMessage(msgID));
    }

    /**
     * The context value is appended after a space only when it is not null. For example, message
     * "X" with context 5 gives "X 5".
     */
    public static void throwException(int msgID, Object contextValue) throws Exception {
        String msg = messages.getErrorMessage(msgID);
        if (contextValue != null) {
            msg += " " + contextValue.toString();
        }
        throwException(msg);
    }

    //***************** RUNTIME *****************
    public static void RuntimeException(String msg) {
        throw new RuntimeException(msg);
    }

    public static void SecurityException(String msg) throws SecurityException {
        throw new SecurityException(msg);
    }

    public static void OutOfMemory() throws OutOfMemoryError {
        throw new OutOfMemoryError("Too much data");
    }

}
