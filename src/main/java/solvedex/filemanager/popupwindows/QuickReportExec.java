/*
 * Popup for building the CountBooks report with a fixed title; its window close listener is the
 * one the controller exposes, so closing behavior lives in the controller.
 */
package solvedex.filemanager.popupwindows;

import solvedex.filemanager.AbstractPopupScreen;
import solvedex.filemanager.GCFileManagerQuickReportController;

import javafx.event.EventHandler;
import javafx.stage.WindowEvent;

public class QuickReportExec extends AbstractPopupScreen<GCFileManagerQuickReportController> {

  @Override
  protected String getTitle() {
    return "Build CountBooks Report";
  }

  @Override
  protected EventHandler<WindowEvent> getCloseListener() {
    return ((GCFileManagerQuickReportController)controller).closeListener;
  }

}
