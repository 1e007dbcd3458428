/*
 * Mirrors connector task progress into an observable JavaFX property so UI code can bind to it;
 * subtask completion results are ignored.
 */
package solvedex.filemanager.plugins.tsuplink.upload;

import connectorapi.client.ConnectorAPIActionResult;
import connectorapi.utils.CompletionCallback;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;

public class UploadCallback implements CompletionCallback {

    public DoubleProperty progressProperty = new SimpleDoubleProperty();
    
    @Override
    public void receiveEvent(CompletionCallback.TaskCompletionData data) throws Exception {
        // The value is stored unscaled, in whatever units the connector reports for the current
        // subtask.
        progressProperty.set(data.getPercentCurrentSubtask());
    }

    @Override
    public void onSubtaskCompletion(int subTaskID, ConnectorAPIActionResult result) {
    }
    
}
