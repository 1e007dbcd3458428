/*
 * Background JavaFX task for one file record that reports simulated progress: call marks progress
 * indeterminate, runs simulate, then sets progress to 1 of 1.
 */
package solvedex.filemanager.plugins.tsuplink.upload;

import solvedex.filemanager.plugins.tsuplink.TrafficServerFileRecord;

import javafx.concurrent.Task;

public class UploadTask extends Task<Void> {

  private final TrafficServerFileRecord file;
  
  UploadTask(TrafficServerFileRecord file) {
    this.file = file;
  }
  
  @Override
  protected Void call() throws Exception {
    // A negative work value makes progress indeterminate until simulate starts stepping it.
    updateProgress(-1.0, 1.0);
    
    simulate();
    
    updateProgress(1, 1);
    return null;
  }

  private void upload() {
    TrafficServerFileRecord[] files = new TrafficServerFileRecord[] { file };
  }
  
  protected void simulate() throws Exception {
    
    int waitTime = 10;
    int NUM_ITERATIONS = 100;
    int pauseTime = 10;

    updateProgress(-1.0, 1.0);
    updateMessage("Waiting...");
    Thread.sleep(waitTime);
    
    updateMessage("Running...");
    for (int i=0; i<NUM_ITERATIONS; i++) {
      // i runs from 0 to 99, so this reports 0.00 up to 0.99; the updateProgress(1, 1) after the
      // loop supplies the final 100%.
      updateProgress(1.0 * i / NUM_ITERATIONS, 1.0);
      Thread.sleep(pauseTime);
    }
    
    updateMessage("Done");
    updateProgress(1, 1);
  }
  
  
}
