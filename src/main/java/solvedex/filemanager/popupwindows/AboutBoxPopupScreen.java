/*
 * About box popup whose title comes from the "menu.help.about" resource string.
 */
package solvedex.filemanager.popupwindows;

import solvedex.filemanager.AbstractPopupScreen;
import solvedex.filemanager.GCFileManagerAboutController;

public class AboutBoxPopupScreen extends AbstractPopupScreen<GCFileManagerAboutController> {

  @Override
  public String getTitle() {
    return super.getResourceString("menu.help.about");
  }

}
