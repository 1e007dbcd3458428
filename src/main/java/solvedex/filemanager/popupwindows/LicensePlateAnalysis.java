/*
 * License plate analysis popup that ignores its init parameters and only initializes its
 * controller, with a fixed title.
 */
package solvedex.filemanager.popupwindows;

import solvedex.filemanager.AbstractPopupScreen;
import solvedex.filemanager.LicensePlateAnalysisController;

public class LicensePlateAnalysis extends AbstractPopupScreen<LicensePlateAnalysisController> {

  public LicensePlateAnalysis() {
    super();
  }

  @Override
  public void init(Object... params) {
    controller.init();
  }

  @Override
  protected String getTitle() {
    return "License Plate Analysis";
  }

}
