/*
 * Base for the file manager's FXML controllers, giving access to the shared GCFileManager, its
 * engine, resources and current project, plus logging helpers and popup window control. A subclass
 * registers any node of its popup with setNodeForAdjustingPopup; close and shrink then reach the
 * popup's Stage through that node's scene, and each returns a Runnable that undoes its action.
 * Without a registered node both do nothing and return a no-op runnable.
 */
package solvedex.filemanager;

import solvedex.domod.ResourceMessages;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.KeyProjectFiles;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.stage.Stage;
import javafx.stage.Window;

public class GCFileManagerAbstractController 
{
  private Window ownerWindow;
  public void initOwner(Window w) 
  {
    this.ownerWindow = w;
  }

  /**
   * An owner set through initOwner takes precedence; otherwise the GCFileManager's window is used.
   */
  public Window getWindow() 
  {
    if(ownerWindow != null)
      return ownerWindow;
    return getGCFileManager().getWindow();
  }
  
  /**
   * Serves both as holder of the registered node and as the no-op runnable returned when no node
   * is set.
   */
  private final DoNothingRunnable defaultPopupBehavior = new DoNothingRunnable();

  protected void setNodeForAdjustingPopup(Node value)
  {
    defaultPopupBehavior.anyNode = value;
  }

  // closes the popup's stage later; the returned runnable shows it again
  protected Runnable close() 
  {
    if (defaultPopupBehavior.anyNode == null)
    {
      return defaultPopupBehavior;
    }
    // Closing is queued through runLater, while the returned ShowPopupRunnable reopens the same
    // Stage when run.
    final Stage stage = defaultPopupBehavior.getStage();
    GCFileManager.runLater.accept(new CloseStageRunnable(stage));
    return new ShowPopupRunnable(stage);
  }
  
  // resizes the popup's stage; the returned runnable restores the previous size
  protected Runnable shrink(double widthPx)
  {
    if( defaultPopupBehavior.anyNode == null)
    {
      return defaultPopupBehavior;
    }
    final Stage stage = defaultPopupBehavior.getStage();
    // Must be created before setWidth/setHeight, because its constructor captures the size that
    // run restores: an 800x700 stage shrunk with 600 becomes 600x500, and running the result sets
    // 800x700 again.
    ExpandPopupRunnable result = new ExpandPopupRunnable(stage);
    stage.setWidth(widthPx);
    // The height is always 500, whatever width is requested.
    stage.setHeight(500);
    return result;
  }
  
  public Runnable shrink()
  {
    final double DEFAULT_WIDTH = 600;
    return shrink(DEFAULT_WIDTH);
  }

  static class DoNothingRunnable implements Runnable 
  {
    private Node anyNode;

    private Stage getStage() 
    {
      // Requires the node to be attached to a scene whose window is a Stage; otherwise this throws
      // a NullPointerException or ClassCastException.
      return (Stage) anyNode.getScene().getWindow();
    }

    public void run() 
    {
    }
  }

  static class CloseStageRunnable implements Runnable 
  {
    private Stage stage;

    private CloseStageRunnable(Stage s) 
    {
      stage = s;
    }

    public void run() 
    {
      stage.close();
    }
  }
  
  static class ExpandPopupRunnable implements Runnable
  {
    final double[] currentSize;
    final Window window;
    ExpandPopupRunnable(Window w) {
      this.window = w;
      this.currentSize = new double[] { w.getWidth(), w.getHeight() };
    }
    @Override
    public void run() {
      window.setWidth(currentSize[0]);
      window.setHeight(currentSize[1]);
    }
    
  }
  
  static class ShowPopupRunnable implements Runnable
  {
    final Stage window;
    ShowPopupRunnable(Stage w) {
      this.window = w;
    }
    @Override
    public void run() {
      window.show();
    }
    
  }
  
  /**
   * Identifies this controller's help entry; stays null unless setHelpID is called.
   */
  protected String helpID;

  public void setHelpID(String value) 
  {
    helpID = value;
  }

  public final String getHelpID() 
  {
    return helpID;
  }
  
  /**
   * Every controller uses the same static GCFileManager.instance.
   */
  public final GCFileManager getGCFileManager()
  {
    return GCFileManager.instance;
  }
  
  public String getResourceMessage(String key)
  {
    return getMessages().getResourceMessage(key);
  }
  
  public ResourceMessages getMessages()
  {
    return getGCFileManager().resources;
  }
  
  public final GCFileManagerCurrentProject getCurrentProject()
  {
    return this.getGCFileManager().getCurrentProject();
  }

  /**
   * Returns null when no project is open instead of failing.
   */
  public final KeyProjectFiles getCurrentProjectKeyFiles()
  {
    final GCFileManagerCurrentProject result = this.getCurrentProject();
    if (result == null)
    {
      return null;
    }
    return result.getKeyFiles();
  }
  
  public final GCFReaderApplication getEngine()
  {
    return this.getGCFileManager().engine;
  }
  
  @FXML
  protected final void btnOKOnClick(ActionEvent evt) 
  {
    this.getGCFileManager().showFileWorkbench(false);
  }
  
  public void debug(Object value)
  {
    this.getGCFileManager().debug(value);
  }
  
  public void handleError(Throwable ex)
  {
    this.handleError(ex, null);
  }
  
  /**
   * The exception is logged to debug and messageLog first, then the context; a null context is
   * skipped.
   */
  public void handleError(Throwable ex, Object context)
  {
    this.getGCFileManager().debug(ex);
    this.getGCFileManager().messageLog.severe(ex);
    if (context != null)
    {
      this.getGCFileManager().debug(context);
      this.getGCFileManager().messageLog.info(context);
    }
  }
  
  /**
   * Logs the value; a Throwable is also dumped through StartupDumpFileManager before the main
   * controller shows it.
   */
  public void info(Object value)
  {
    this.getGCFileManager().messageLog.info(value);
    if (value instanceof Throwable)
    {
      StartupDumpFileManager.dumpException((Throwable) value);
    }
    this.getGCFileManager().controller_Main.showInfo(value);
  }
}
