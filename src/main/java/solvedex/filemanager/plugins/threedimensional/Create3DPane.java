/*
 * Dialog pane that shows a message and, when its Save button is pressed, runs a caller-supplied
 * action with the file manager. Create3DPaneOnOk is that action's interface. Any exception the
 * action throws is passed to handleException instead of leaving onOK.
 */
package solvedex.filemanager.plugins.threedimensional;

import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.dialogs.DialogPane;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class Create3DPane extends DialogPane {
  
  
  public Create3DPane(GCFileManager fm, String message, Create3DPaneOnOk handler) {
    super(fm, "Create Microsim Outputs");
    defaultButtonText = "Save";
    this.message = message;
    onOk = handler;
  }

  @FXML private Label labelMessage;
  
  private final Create3DPaneOnOk onOk;
  private String message;


  @Override
  protected void onShow() {
    labelMessage.setText(message);
  }
  
  @Override
  protected void onOK() {
    // The base OK handling runs before the action.
    super.onOK();
    
    try {
      onOk.exec(application);
    } catch (Exception e) {
      handleException(e);
    }
  }

  public static interface Create3DPaneOnOk {
    public void exec(GCFileManager fileManager) throws Exception;
  }

}
