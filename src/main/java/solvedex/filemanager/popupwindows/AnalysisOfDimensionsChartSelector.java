/*
 * Chart selection popup linked both ways to a dimensional analysis controller.
 */
package solvedex.filemanager.popupwindows;

import solvedex.filemanager.AbstractPopupScreen;
import solvedex.filemanager.GCFileManagerDimensionalAnalysisController;
import solvedex.filemanager.analysisofdimensions.AnalysisOfDimensionsChartSelectorController;

public class AnalysisOfDimensionsChartSelector extends AbstractPopupScreen<AnalysisOfDimensionsChartSelectorController> {

  @Override
  protected String getTitle() {
    return "Generate Chart";
  }

  /**
   * parent must be a GCFileManagerDimensionalAnalysisController, or the cast throws; the owner is
   * set on this controller before the parent initializes with it.
   */
  public void init(Object parent) {
    GCFileManagerDimensionalAnalysisController p = (GCFileManagerDimensionalAnalysisController) parent;
    controller.setOwner(p);
    p.init(controller);
  }
}
