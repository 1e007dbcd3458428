/*
 * First-use setup popup, titled with the application version, that shuts the file manager down if
 * it is closed while the credentials manager holds no GC credentials id.
 */
package solvedex.filemanager.popupwindows;

import solvedex.filemanager.AbstractPopupScreen;
import solvedex.filemanager.SetupFirstUseController;
import solvedex.gcfreader.GCFReaderApplication;

import javafx.event.EventHandler;
import javafx.stage.WindowEvent;

public class SetupFirstUse extends AbstractPopupScreen<SetupFirstUseController> implements EventHandler<WindowEvent> {

  public SetupFirstUse() {
    super();
  }

  @Override
  protected String getTitle() {
    controller.getEngine();
    return "Setup SOLVEDEX " + GCFReaderApplication.VERSION;
  }
  
  @Override
  protected EventHandler<WindowEvent> getCloseListener() {
    return this;
  }

  @Override
  public void handle(WindowEvent arg0) {
    // A null id at close time triggers shutdown; a set id lets the application continue.
    if (controller.getEngine().getCredentialsManager().getGCCredentials().getId()==null) {
      controller.getGCFileManager().shutdown();
    }
  }
}
