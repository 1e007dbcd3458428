/*
 * Runs a caller-supplied task in the blocking activity dialog: setTarget stores the task and an
 * optional AutoCloseable to close when it finishes, and apply, called by the base class's worker
 * thread, delegates to it. Tasks that also implement Stoppable can be stopped through execStop.
 */
package solvedex.filemanager;

import java.util.function.DoublePredicate;
import java.util.function.Function;

public class GCFileManagerBasicBlockingActivityController
extends GCFileManagerBlockingActivityAbstractController
{  
  private Function<DoublePredicate,Exception> runnable;
  private GCFMCallbackFactory.Stoppable stoppable;
  
  public void setTarget(Function<DoublePredicate,Exception> actionToRun, AutoCloseable c)
  {
    this.runnable = actionToRun;
    if (actionToRun instanceof GCFMCallbackFactory.Stoppable) 
    {
      this.stoppable = (GCFMCallbackFactory.Stoppable) actionToRun;
    }
    this.closeOnComplete = c;
  }

  protected Object getTargetObject()
  {
    return this.runnable;
  }

  protected void execStop() 
  {
    if (this.stoppable != null)
    {
      this.stoppable.stop();
    }
  }

  @Override
  public final Exception apply(DoublePredicate t) 
  {
    // setTarget must have been called before start; otherwise runnable is null here.
    return this.runnable.apply(t);
  }
}
