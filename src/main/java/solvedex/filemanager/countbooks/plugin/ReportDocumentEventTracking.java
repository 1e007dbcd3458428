/*
 * Tracks one report run: started arms the tracker and stores the callbacks, nextElement counts
 * elements and asks the progress predicate whether to go on, and completed disarms it again.
 * elementsTotal doubles as the running flag, so -1 means idle and 0 or more means a run is active.
 * stop only sets a flag, which the next nextElement call turns into a user-cancel exception, and
 * runtime measures from the moment started was called.
 */
package solvedex.filemanager.countbooks.plugin;

import solvedex.filemanager.GCFMCallbackFactory;
import solvedex.filemanager.GCThrowException;
import solvedex.formats.io.RawTrafficDataFileTXTAsyncDecoder;

import java.util.function.Consumer;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

public class ReportDocumentEventTracking implements GCFMCallbackFactory.Stoppable{

    @Override
    public boolean isRunning() {
        return !stopNow;
    }

    @Override
    public void stop() {
        this.stopNow = true;
    }

    @Override
    public long runtime() {
        return System.currentTimeMillis() - started;
    }

    private int elementsTotal = -1;
    private int elementsCurrent = -1;
    private DoublePredicate shouldContinue = null;
    private Predicate<Object> feedback;

    private Consumer<RawTrafficDataFileTXTAsyncDecoder.CurrentRawFilePosition> asyncReportCallback  = null;

    private long started;

    private boolean stopNow = false;

    public synchronized void started(Predicate<Object> feedback,
                                     DoublePredicate progress,
                                     Consumer<RawTrafficDataFileTXTAsyncDecoder.CurrentRawFilePosition> asyncReportCB) {
        // A second started call before completed is rejected, because elementsTotal stays at 0 or
        // above for the whole run.
        if (elementsTotal>=0) {
            GCThrowException.AlreadyRunning();
        }

        elementsTotal = 0;
        elementsCurrent = 0;
        this.shouldContinue = progress;
        this.feedback = feedback;
        this.asyncReportCallback = asyncReportCB;

        stopNow = false;

        started = System.currentTimeMillis();
    }

    public boolean feedback(String msg) {

        return feedback.test(msg);
    }

    public void completedSchema(int numberOfElements) {
        elementsTotal = numberOfElements;
    }

    /**
     * The fraction given to the predicate counts the elements already finished: with totalElements
     * 4, the third call passes (3-1)/4 = 0.5. A false answer or a pending stop throws a cancel
     * that reports the current element against the total set by completedSchema.
     */
    public void nextElement(int totalElements) {
        elementsCurrent ++;

        long now = System.currentTimeMillis();
        lastDuration = now - lastElementStarted;
        lastElementStarted = now;

        if ( stopNow || !(shouldContinue.test( (double)(elementsCurrent-1)/totalElements))) {
            GCThrowException.UserCancelled(elementsCurrent + " of " + elementsTotal);
        }
    }

    public void printingImages(int size) {

    }

    public void completed() {
        elementsTotal = -1;
        elementsCurrent = -1;
    }

    /**
     * Seeded with the construction time in milliseconds; each call returns one more than the
     * previous call.
     */
    private long elementUniqueID = System.currentTimeMillis();

    public long nextElementID(){
        elementUniqueID++;
        return elementUniqueID;
    }

    long lastElementStarted;
    public long lastDuration;

    public DoublePredicate getCallbackMergeListingTemplate(){
        return shouldContinue;
    }

    public Consumer<RawTrafficDataFileTXTAsyncDecoder.CurrentRawFilePosition> getAsyncReportCallback() {
        return asyncReportCallback;
    }

    public DoublePredicate newDummyCallbackMergeListingTemplate(){
        return GCFMCallbackFactory.newDubugPredicateDouble();
    }
}
