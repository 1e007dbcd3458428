/*
 * Base for dialogs that run one long task on a background thread while showing a title, feedback
 * text, progress bar and cancel button. start shows the started state and runs RunRunnable on a
 * new thread; RunRunnable calls apply with itself as the progress predicate, reports errors
 * through the feedback handler, and finally calls onFinished, which closes closeOnComplete or
 * re-enables the controls. Cancelling, through the cancel button or the close listener, only
 * clears shouldContinue; the task stops when it next gets false from the progress predicate or
 * from the feedback test. Control updates from the worker are queued through
 * GCFileManager.runLater.
 */
package solvedex.filemanager;

import solvedex.domod.ArrayToStringFunction;
import solvedex.domod.UserCancelledException;
import solvedex.formats.io.RawTrafficDataFileTXTAsyncDecoder;

import java.util.function.Consumer;
import java.util.function.DoublePredicate;
import java.util.function.Function;
import java.util.function.Predicate;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.stage.WindowEvent;

public abstract class GCFileManagerBlockingActivityAbstractController
extends GCFileManagerAbstractController
implements Function<DoublePredicate,Exception>
{
  /**
   * When non-null it is closed after the task ends, in place of re-enabling the controls.
   */
  protected AutoCloseable closeOnComplete;

  /**
   * Any window event it receives stops the running task by clearing its continue flag.
   */
  public final EventHandler<WindowEvent> closeListener = new DoCloseListener(this);

  static class DoCloseListener implements EventHandler<WindowEvent>
  {
    private final GCFileManagerBlockingActivityAbstractController parent;

    private DoCloseListener(GCFileManagerBlockingActivityAbstractController p)
    {
      this.parent = p;
    }

    // stops the running task when the window is closed
    public void handle(WindowEvent event)
    {
      this.parent.runRunnable.stop();
    }
  }
  
  private final GCFileManagerBlockingActivityFeedbackHandler feedback = new GCFileManagerBlockingActivityFeedbackHandler(this);

  static class GCFileManagerBlockingActivityFeedbackHandler
  implements Predicate<Object>, Consumer<RawTrafficDataFileTXTAsyncDecoder.CurrentRawFilePosition>
  {
    private final 
      GCFileManagerBlockingActivityAbstractController parent;

    private GCFileManagerBlockingActivityFeedbackHandler(GCFileManagerBlockingActivityAbstractController p)
    {
      this.parent = p;
    }

    /**
     * Turns arrays, such as the error lines from the popup handler, into one feedback text.
     */
    private final Function<Object[], String> fromArray = new ArrayToStringFunction('\n');

    /**
     * Returns wasOK, so a task that reports through this predicate learns to stop when it gets
     * false.
     */
    public boolean test(Object t) 
    {
      // A null just refreshes the label with null text on the normal background and reports
      // whether to continue.
      if (t==null) {
        this.parent.doFeedback(true,null);        
        return this.parent.wasOK(); // false for stop
      }

      if (t instanceof Throwable)
      {
        this.parent.getGCFileManager().handleException((Throwable)t, this.parent.getTargetObject());
        // The popup handler turns the throwable into display lines, shown on a red background.
        final String[] elements = this.parent.getGCFileManager().popup.handler.apply((Throwable) t);	   
        this.parent.doFeedback(false, fromArray.apply(elements));
      }

      // Arrays, such as the String[] error info sent by run, go through fromArray; any other
      // object is shown through toString.
      if (t.getClass().isArray())
      {
        this.parent.doFeedback(true, fromArray.apply((Object[]) t));
      }
      else
      {
        this.parent.doFeedback(true, t.toString());        
      }

      return this.parent.wasOK();
    }

    /**
     * Position updates are accepted and ignored.
     */
    public void accept(RawTrafficDataFileTXTAsyncDecoder.CurrentRawFilePosition t) 
    {
    }
  }

  public Predicate<Object> getFeedback()
  {
    return this.feedback;
  }

  public Consumer<RawTrafficDataFileTXTAsyncDecoder.CurrentRawFilePosition> getCallback()
  {
    return this.feedback;
  }

  @FXML
  private Label lblTitle;

  @FXML
  protected Label lblFeedback;
  @FXML
  protected ProgressBar lblProgress;
  @FXML
  protected Button btnCancel;

  public final RunRunnable runRunnable = new RunRunnable(this);

  public boolean wasOK() 
  {
    return runRunnable.shouldContinue;
  }

  static final class RunRunnable
  implements Runnable, DoublePredicate, GCFMCallbackFactory.Stoppable
  {
    /**
     * Starts false, becomes true in run, and is cleared by stop (the cancel button or the close
     * listener) or when memory runs low.
     */
    private boolean shouldContinue = false;

    protected GCFileManagerBlockingActivityAbstractController parent;

    /**
     * -1 marks idle, and isRunning plus the guard at the top of run rely on it; while running it
     * holds the last reported percentage.
     */
    private int currentPctComplete = -1;
    private long startTime;

    boolean ranOutOfMemory = false;

    private RunRunnable(GCFileManagerBlockingActivityAbstractController p) 
    {
      this.parent = p;
    }

    public boolean isRunning() 
    {
      return currentPctComplete > -1;
    }

    public void stop() 
    {
      this.shouldContinue = false;
    }

    public long runtime()
    {
      return System.currentTimeMillis() - this.startTime;
    }

    public long runtimeSeconds()
    {
      return this.runtime() / 1000;
    }

    public void run() 
    {
      // A second call while running returns at once; start also checks this, but the guard covers
      // direct calls.
      if (this.isRunning()) {
        return;
      }

      this.ranOutOfMemory = false;
      this.shouldContinue = true;

      this.startTime = System.currentTimeMillis();
      this.currentPctComplete = 0;


      Throwable error = null;
      String[] errorinfo = null;
      try
      {
        try
        {
          // Passing this lets the task use test both to report progress and to learn whether to go
          // on.
          error = parent.apply(this);
        }
        catch (UserCancelledException ucr)
        {
          // Reports the elapsed seconds; the return still passes through finally, so state is
          // reset and onFinished runs.
          parent.feedback.test("Cancelled after "+runtimeSeconds()+" seconds");
          return;
        }
        catch (Throwable e)
        {
          error = e;
        }

        // An error, whether returned or thrown, is reported twice: first as the throwable, then as
        // the popup handler's lines.
        if (error != null)
        {
          parent.feedback.test(error);

          errorinfo = parent.getGCFileManager().popup.handler.apply(error);  	   

          parent.feedback.test(errorinfo);
        }
      } finally {
        // set a flag that gets picked  up by other functions
        this.currentPctComplete = -1;
        // Runs after success, error or cancellation alike.
        this.parent.onFinished();
      }
    }

    public boolean test(double fractionComplete) 
    {
      // Under 10000 free bytes the task is flagged to stop and GCThrowException.OutOfMemory is
      // called.
      long free = Runtime.getRuntime().freeMemory();
      if (free < 10000)
      {
        this.ranOutOfMemory = true;
        this.shouldContinue = false;
        GCThrowException.OutOfMemory();
      }


      // Updates only when the rounded percentage rises or drops by more than one: with 42 stored,
      // 0.424 gives 42 (no update), 0.43 gives 43 (update), 0.41 gives 41 (no update), 0.40 gives
      // 40 (update).
      int newPctComplete = (int) Math.rint(100.0D * fractionComplete);
      if ((newPctComplete > this.currentPctComplete) || (newPctComplete < this.currentPctComplete - 1))
      {
        this.currentPctComplete = newPctComplete;
        GCFileManager.runLater.accept( () -> { 
          parent.lblProgress.setProgress(fractionComplete);
        });	  
      }

      // Returns false once stop has been called, which tells the task to end.
      return this.shouldContinue;
    }
  }

  protected Object getTargetObject()
  {
    return null;
  }

  protected void setTitle(String title)
  {
    this.lblTitle.setText(title);
  }

  public String getTitle() 
  {
    return this.lblTitle.getText();
  }

  /**
   * true clears the background; false paints it red through BackgroundHelper.
   */
  protected void setText(boolean ok_or_error, String label) 
  {
    if(ok_or_error)
    {
      lblFeedback.setBackground(null);
    }
    else
    {
      lblFeedback.setBackground(BackgroundHelper.getRed());
    }
    this.lblFeedback.setText(label);	
  }

  protected void doFeedback(boolean ok_or_error, String label) 
  {
    GCFileManager.runLater.accept(()-> {
      this.setText(ok_or_error, label);
    });
  }

  /**
   * Hides the cancel button and progress bar, then calls the subclass hook last.
   */
  protected void enableButtons() 
  {
    this.btnCancel.setVisible(false);
    this.btnCancel.setDisable(false);

    this.lblProgress.setVisible(false);

    this.onEnableButtons();
  }

  /**
   * The subclass hook runs first, then the progress bar and an enabled cancel button are shown.
   */
  protected void disableButtons() 
  {
    onDisableButtons();

    this.lblProgress.setVisible(true);

    this.btnCancel.setVisible(true);
    this.btnCancel.setDisable(false);
  }

  /**
   * The title text is queued through runLater, while the progress bar is reset to 0 directly.
   */
  protected final void setStarted(String title) 
  {
    this.doFeedback(true, title);
    this.disableButtons();
    this.lblProgress.setProgress(0);	  
  }

  protected void onDisableButtons() {}
  protected void onEnableButtons() {}

  @FXML
  public void btnDoCancel(ActionEvent evt) 
  {	  
    // Only requests the stop; the cancel button is then disabled so it cannot be pressed again
    // while the task winds down.
    this.runRunnable.stop();
    this.doFeedback(true,"Stop requested");
    GCFileManager.runLater.accept(() -> {
      this.btnCancel.setDisable(true);
    });
  }

  private void onFinished()
  {
    GCFileManager.runLater.accept(()-> {
      if (this.closeOnComplete != null) 
      {
        try
        {
          // A successful close returns and skips enableButtons; if close throws, the exception is
          // dropped and the controls are re-enabled.
          this.closeOnComplete.close();
          return;
        }
        catch (Exception e) {}
      }
      this.enableButtons();
    });
  }

  public void start(String message) throws Exception 
  {
    // Refuses a second start while the task runs, passing the elapsed seconds to
    // GCThrowException.RuntimeException.
    if (this.runRunnable.isRunning())
    {
      GCThrowException.RuntimeException("Already running for "+this.runRunnable.runtimeSeconds()+" seconds");
    }
    this.setStarted(message);

    // The thread is named "THREAD: " followed by the start message.
    Thread th = new Thread(this.runRunnable,"THREAD: "+message);
    th.start();
  }
}
