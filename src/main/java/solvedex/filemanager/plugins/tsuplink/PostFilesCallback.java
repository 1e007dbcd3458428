package solvedex.filemanager.plugins.tsuplink;

import connectorapi.client.ConnectorAPIActionResult;
import connectorapi.utils.CompletionCallback;

/**
 * Used to stop an upload loop: progress polls the stop flag and throws once stop has been called.
 */
public class PostFilesCallback implements CompletionCallback {
    /**
     * Set from the clock when the object is created, so two callbacks made in the same millisecond
     * share a key.
     */
    public long uniqueKey = System.currentTimeMillis();
    private int total;

    protected PostFilesCallback(int total){
        this.total = total;
    }

    @Override
    public void receiveEvent(TaskCompletionData data) throws Exception {
        // we don't use the event data
        // we use this to poll if user clicked the cancel or stop button
        if (!shouldContinue) {
            throw new Exception("Cancelled by user");
        }
    }

    @Override
    public void onSubtaskCompletion(int subTaskID, ConnectorAPIActionResult data) {
        // we don't use this either
    }

    protected void progress(int countOfTotal) throws Exception{
        // Total is the file count given at construction; countOfTotal is the number of files
        // already handled.
        TaskCompletionData tcd = new TaskCompletionData(null, total, countOfTotal);
        receiveEvent(tcd);
        // throws exception if cancelled or stopped
    }
    /**
     * Starts true; stop only ever clears it, so a stopped callback stays stopped.
     */
    private boolean shouldContinue = true;
    protected void stop(){
        shouldContinue = false;
    }
}
