/*
 * Popup that collects data files and report ids for comparison and clears them from the controller
 * when the window closes, acting as its own close listener.
 */
package solvedex.filemanager.popupwindows;

import solvedex.filemanager.AbstractPopupScreen;
import solvedex.filemanager.CompareDataController;
import solvedex.formats.reports.NumericReportID;
import solvedex.traffic.formats.RawTrafficDataFilename;

import javafx.event.EventHandler;
import javafx.stage.WindowEvent;

public class CompareDataFiles extends AbstractPopupScreen<CompareDataController> 
  implements EventHandler<WindowEvent>{

  
  
  public void addData(RawTrafficDataFilename f) throws Exception {
    // Null inputs are ignored, so callers may pass optional values directly.
    if (f==null) {
      return;
    }
    
    controller.addFile(f);
  }

  public void addReport(String id) throws Exception {
    if (id==null) {
      return;
    }
     
    // The raw id string is wrapped in a NumericReportID before reaching the controller.
    controller.addReport(new NumericReportID(id));
  }

  @Override
  protected String getTitle() {
    return getResourceString("menu.charts.popup.comparedata");
  }
  
  @Override
  protected EventHandler<WindowEvent> getCloseListener() {
    return this;
  }

  /*
   * The user is closing the window; the compared data is cleared.
   */
  @Override
  public void handle(WindowEvent arg0) {
    controller.clear();
  }
}
