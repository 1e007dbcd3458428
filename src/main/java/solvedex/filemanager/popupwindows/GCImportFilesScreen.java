/*
 * Import popup for the conversion controller with the fixed title "Import Files".
 */
package solvedex.filemanager.popupwindows;

import solvedex.filemanager.AbstractPopupScreen;
import solvedex.filemanager.GCConvertController;

public class GCImportFilesScreen extends AbstractPopupScreen<GCConvertController> {

  @Override
  protected String getTitle() {
    return "Import Files";
  }

}
