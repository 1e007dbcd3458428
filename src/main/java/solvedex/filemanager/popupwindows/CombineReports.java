/*
 * Popup that gathers numeric reports into a combined view, titled after the controller's report
 * title.
 */
package solvedex.filemanager.popupwindows;

import solvedex.filemanager.AbstractPopupScreen;
import solvedex.filemanager.GCFileManagerCombineReportsController;
import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataStation;

import javafx.scene.image.Image;

public class CombineReports extends AbstractPopupScreen<GCFileManagerCombineReportsController> {

  public void addData(NumericReportData data, RawTrafficDataStation S, RawTrafficDataFilename fN, Image logo) 
      throws Exception {

    // The window is shown before the report is added, then the title is refreshed to reflect the
    // new report.
    show(logo);
    
    controller.addReport(data, S, fN);
    this.refreshTitle();
  }

  @Override
  protected String getTitle() {
    String title = controller.getReportTitle();
    // With no report title yet, the plain "Combined Reports" is used.
    if (title == null) {
      return "Combined Reports";
    }
    return "Combined Reports: " + title;
  }
  
}
