/*
 * Popout listing system messages from the file manager's message log, filtered by the controller's
 * info, error and file settings. Its controller is supplied by setController, and its close
 * listener comes from the controller.
 */
package solvedex.filemanager.popupwindows;

import solvedex.filemanager.AbstractPopupScreen;
import solvedex.filemanager.GCFileManagerAbstractController;
import solvedex.filemanager.PopupWindowManager;
import solvedex.filemanager.SystemMessagesController;

import javafx.event.EventHandler;
import javafx.stage.WindowEvent;

public class SystemMessagesPopout extends AbstractPopupScreen<SystemMessagesController> {

  private final PopupWindowManager parent;
  
  public SystemMessagesPopout(PopupWindowManager popupWindowManager) {
    super();
    // The manager gives access to the file manager's message log and logo.
    parent = popupWindowManager;
  }

  public void setController(GCFileManagerAbstractController value) {
    controller = (SystemMessagesController) value;
    assignControllerOwnerWindow(controller);
  }
  
  @Override
  protected String getTitle() {
    return super.getResourceString("GCFileManagerWorkbenchFiles.systemmessages");
  }

  @Override
  protected EventHandler<WindowEvent> getCloseListener() {
    return ((SystemMessagesController)controller).closeListener;
  }
  
  public void showMessageLog() {
    // Messages are set before showing, so the window opens with the current filtered log.
    controller.setMessages
     (parent.getGCFM().messageLog.getFilteredMessages(controller.info(), controller.error(), controller.file()));
    show(parent.getGCFM().getLogo());
  }
}
