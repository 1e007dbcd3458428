/*
 * Queues file uploads on one shared daemon thread, so tasks run one at a time in submission order;
 * each task's message and progress changes are printed to standard output.
 */
package solvedex.filemanager.plugins.tsuplink.upload;

import solvedex.filemanager.plugins.tsuplink.TrafficServerFileRecord;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javafx.beans.value.ObservableValue;

public class Uploader {

  /**
   * Static, so every Uploader instance shares the same single worker; daemon threads do not keep
   * the JVM alive at exit.
   */
  private static ExecutorService executor = Executors.newFixedThreadPool(1, new ThreadFactory() {
    public Thread newThread(Runnable r) {
      Thread t = new Thread(r);
      t.setDaemon(true);
      t.setName("Upload Thread");    
      return t;
    }
  });

  public void upload(Iterable<TrafficServerFileRecord> files) {
    for (TrafficServerFileRecord file : files) {
      upload(file);
    }
  }
  
  
  private void debug(Object value) {
    System.out.println(value);
    if (value instanceof Exception) {
      ((Exception)value).printStackTrace();
    }
  }
  
  public void upload(TrafficServerFileRecord file) {
    UploadTask task = new UploadTask(file);
    // Task property updates reach these listeners on the JavaFX application thread, not the upload
    // thread.
    task.messageProperty().addListener((obs, old, current) -> debug(current));
    task.progressProperty().addListener((obs, old, current) -> { 
      try { 
        debug(current.toString());
      }
      catch (Exception e) {
        debug(e);
      }
    });
    
    executor.execute(task);
  }
}
