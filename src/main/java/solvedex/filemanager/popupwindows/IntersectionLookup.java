/*
 * Intersection lookup popup; init prepares the controller's local government data, and the title
 * appends the controller's state id in brackets.
 */
package solvedex.filemanager.popupwindows;

import solvedex.filemanager.AbstractPopupScreen;
import solvedex.filemanager.IntersectionLookupController;

public class IntersectionLookup extends AbstractPopupScreen<IntersectionLookupController> {

  public void init() throws Exception {
    controller.initLocalGovernment();
  }
  
  @Override
  protected String getTitle() {
    return super.getResourceString("menu.projecttools.lookupintersection") + " [" + controller.getStateID() + "]";
  }

}
