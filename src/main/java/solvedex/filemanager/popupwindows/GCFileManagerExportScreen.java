/*
 * Export popup titled from the "GCFileManagerExport.exportfiles" resource string, with all other
 * behavior inherited from AbstractPopupScreen.
 */
package solvedex.filemanager.popupwindows;

import solvedex.filemanager.AbstractPopupScreen;
import solvedex.filemanager.GCFileManagerExportController;

public class GCFileManagerExportScreen extends AbstractPopupScreen<GCFileManagerExportController> {

  @Override
  protected String getTitle() {
    return super.getResourceString("GCFileManagerExport.exportfiles");
  }

}
