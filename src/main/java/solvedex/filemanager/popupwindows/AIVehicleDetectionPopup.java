/*
 * Popup for the vehicle detection controller that prepares it before showing and stops it when the
 * window closes, acting as its own close handler.
 */
package solvedex.filemanager.popupwindows;

import solvedex.filemanager.AIVehicleDetectionController;
import solvedex.filemanager.AbstractPopupScreen;

import javafx.event.EventHandler;
import javafx.scene.image.Image;
import javafx.stage.WindowEvent;

public class AIVehicleDetectionPopup extends AbstractPopupScreen<AIVehicleDetectionController>
    implements EventHandler<WindowEvent> {

  @Override
  protected String getTitle() {
    return "TUPI AI";
  }

  @Override
  protected EventHandler<WindowEvent> getCloseListener() {
    return this;
  }

  @Override
  public void handle(WindowEvent arg0) {
    controller.stop();
  }

  @Override
  protected void show(Image logo) {
    // beforeShow runs before the window appears, so controller setup is done first.
    controller.beforeShow();
    super.show(logo);

  }

  
  
}
