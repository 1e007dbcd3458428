/*
 * Modal popup that starts a blocking activity in its controller, shows it with an optional logo
 * and reports whether the activity ended OK; the feedback predicate and close listener come from
 * the controller.
 */
package solvedex.filemanager.popupwindows;

import solvedex.filemanager.AbstractPopupScreen;
import solvedex.filemanager.GCFileManagerBasicBlockingActivityController;

import java.util.function.Predicate;

import javafx.event.EventHandler;
import javafx.scene.image.Image;
import javafx.stage.WindowEvent;

public class BasicBlockingActivity extends AbstractPopupScreen<GCFileManagerBasicBlockingActivityController> {

  private Image logo;
  
  public BasicBlockingActivity() {
    super();
  }

  public void setLogo(Image l) {
    logo = l;
  }
  
  /**
   * The controller is started before the modal window opens, and wasOK is read only after
   * showModal returns.
   */
  public boolean showAndStart(String message) throws Exception {
    
    controller.start(message);
    
    showModal(logo);
    
    return controller.wasOK();
  }

  public Predicate<Object> getFeedback() {
    return ((GCFileManagerBasicBlockingActivityController)controller).getFeedback();
  }
  
  @Override
  protected String getTitle() {
    return controller.getTitle();
  }
  
  @Override
  protected EventHandler<WindowEvent> getCloseListener() {
    return ((GCFileManagerBasicBlockingActivityController)controller).closeListener;
  }
}
