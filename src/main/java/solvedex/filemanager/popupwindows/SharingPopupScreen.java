/*
 * Sharing popup whose title is whatever the public title field holds; set it before the title is
 * read.
 */
package solvedex.filemanager.popupwindows;

import solvedex.filemanager.AbstractPopupScreen;
import solvedex.filemanager.SharingController;

public class SharingPopupScreen extends AbstractPopupScreen<SharingController> {

  public String title;
  
  
  @Override
  protected String getTitle() {
    return title;
  }

}
