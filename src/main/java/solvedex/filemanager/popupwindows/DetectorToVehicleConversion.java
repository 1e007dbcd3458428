/*
 * Popup for the detector-to-vehicle conversion controller, titled from the
 * "Files_SelectedFilePopupMenu.convert2vehicles" resource string.
 */
package solvedex.filemanager.popupwindows;

import solvedex.filemanager.AbstractPopupScreen;
import solvedex.filemanager.d2v.DetectorToVehicleConversionController;

public class DetectorToVehicleConversion extends AbstractPopupScreen<DetectorToVehicleConversionController> {

  
  @Override
  protected String getTitle() {
    return getResourceString("Files_SelectedFilePopupMenu.convert2vehicles");
  }
  
}
