/*
 * Popup whose controller is supplied from outside; setController stores it and assigns its owner
 * window.
 */
package solvedex.filemanager.popupwindows;

import solvedex.filemanager.AbstractPopupScreen;
import solvedex.filemanager.BuildRelayMetaDataController;
import solvedex.filemanager.GCFileManagerAbstractController;

public class BuildRelayMetaData extends AbstractPopupScreen<BuildRelayMetaDataController> {

  /**
   * value must be a BuildRelayMetaDataController, or the cast throws.
   */
  public void setController(GCFileManagerAbstractController value) {
    controller = (BuildRelayMetaDataController) value;
    assignControllerOwnerWindow(controller);
  }

  @Override
  protected String getTitle() {
    return "Build Relay Meta Data";
  }
}
