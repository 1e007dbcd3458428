/*
 * Project search popup with a fixed title; setText forwards the search text straight to the
 * controller.
 */
package solvedex.filemanager.popupwindows;

import solvedex.filemanager.AbstractPopupScreen;
import solvedex.filemanager.GCFileManagerSearchTextController;

public class SearchTextWindowObjects extends AbstractPopupScreen<GCFileManagerSearchTextController> {
  
  public void setText(String text) {
    controller.setText(text);
  }

  @Override
  protected String getTitle() {
    return "Find in this Project";
  }
}
