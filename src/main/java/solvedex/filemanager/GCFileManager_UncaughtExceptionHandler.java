package solvedex.filemanager;

/**
 * This class is specially used for the Default to listen to certain errors and to take certain actions when those occur.
 * Do not try to remove this ErrorHandler. It will make it very difficult for us to troubleshoot the "invisible" errors after deployment.
 * <p>
 * This is set as: Thread.setDefaultUncaughtExceptionHandler()
 *
*/
public class GCFileManager_UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final GCFileManager gcfm;

    /**
     * Counts every uncaught error. countPrintedErrors counts only those seen while printing is
     * enabled, and stack traces stop after the 20th.
     */
    private int countAllErrors = 0;
    private int countPrintedErrors = 0;

    public GCFileManager_UncaughtExceptionHandler(GCFileManager fileManager) {
        this.gcfm =fileManager;
    }

    private void println(String msg) { System.err.println(msg); } // quick access


    /**
     * Handle different types of errors differently.
     * <p>
     *     If on the FX Application Thread, only report the thread.
     *     If not on the FX.AppThread, interrupt the offending thread. Interrupt ... don't Stop it immediately. Working Threads usually need time to properly de-allocate.
     * <p>
     * All errors are written to the error console; stack traces only when enabled in the debug config, for the first 20 errors.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        this.countAllErrors++;
        this.println(this.countAllErrors + " *Default exception handler*");

        // An error on the FX thread only logs the thread, because interrupting the UI thread would
        // stall the whole application.
        if (this.gcfm.isOnJavaFxAppThread.getAsBoolean()) {
            this.println("FxApplicationThread " + thread);
        } else {
            // BE WARNED, ANY Thread will have interrupt() called on it.
            thread.interrupt();

            if (error instanceof OutOfMemoryError) {
                this.println("Out of Memory in " + thread);
            } else {
                this.println("An unexpected error occurred in " + thread);
            }
        }

        if (this.gcfm.engine.config.debug.printUncaughtExceptionsToConsole) {
            // Only the first 20 errors get a stack trace. The counter keeps rising after that but
            // never resets.
            if (this.countPrintedErrors < 20) {
                // The innermost cause is printed, not the outer wrapper, so the trace points at
                // the original failure.
                Throwable source = this.getSource(error);
                source.printStackTrace(System.err);
            }
            this.countPrintedErrors ++;
        }

    }

    /**
     * Recursively search through the nested exceptions caused.
     * @param error
     * @return The lowest-level Throwable .getCause() available.
     */
    private Throwable getSource(Throwable error) {
        // A cause chain that loops back on itself would make this recursion overflow the stack.
        if (error.getCause() != null) return this.getSource(error.getCause());
        else return error;
    }

}
