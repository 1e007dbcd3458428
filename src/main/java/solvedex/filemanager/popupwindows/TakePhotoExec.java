/*
 * Photo-taking popup whose title is set by setTitle; until then getTitle returns null.
 */
package solvedex.filemanager.popupwindows;

import solvedex.filemanager.AbstractPopupScreen;
import solvedex.filemanager.TakePhotoController;

public class TakePhotoExec extends AbstractPopupScreen<TakePhotoController> {

  private String title;
  
  public void setTitle(String value) {
    title = value;
  }
  
  @Override
  protected String getTitle() {
    return title;
  }

}
