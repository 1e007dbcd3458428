/*
 * Moves the workbench file tabs between the main window and this popup. popout places the undocked
 * tab pane in the popup's root and shows it, with the selected file's name in the title. Closing
 * the window runs dock, which hands the tabs back.
 */
package solvedex.filemanager.popupwindows;

import solvedex.filemanager.AbstractPopupScreen;
import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.filemanager.PopupWindowManager;
import solvedex.filemanager.WorkbenchFileTabsPopoutController;
import solvedex.traffic.formats.RawTrafficDataFilename;

import javafx.event.EventHandler;
import javafx.scene.layout.Pane;
import javafx.stage.WindowEvent;

public class WorkbenchFileTabsPopout extends AbstractPopupScreen<WorkbenchFileTabsPopoutController> implements EventHandler<WindowEvent> {
	
	protected RawTrafficDataFilename fileName;
	private final PopupWindowManager parent;

	public WorkbenchFileTabsPopout(PopupWindowManager p) {
		parent = p;
	}
	
	@Override
	protected String getTitle() {
		String title = super.getResourceString("GCFileManagerWorkbenchFiles.workbenchtabs");
		if (fileName!=null)
			return title + " " + fileName.toString();
		return title;
	}

	@Override
	protected EventHandler<WindowEvent> getCloseListener() {
		return this;
	}

	@Override
	public void handle(WindowEvent e) {
		dock();
	}

	public void popout() {
		// undockTabs runs even when the popup is already showing; in that case nothing is moved
		// and show is not called again.
		Pane dockedArea = parent.getGCFM().projectFiles.controller.undockTabs();
		if (isShowing())
			return;
		Pane target = (Pane) parent.workbenchFileTabsPopout.root;
		// The root is cleared first so the undocked pane is its only child.
		target.getChildren().clear();
		target.getChildren().add(dockedArea);
		FilesTableRowWrapper_File fileN = parent.getGCFM().getUIState().fileSelectionManager.getFile();
		fileName = fileN!=null ? fileN.getSrc() : null;
		show(parent.getGCFM().getLogo());
	}
	
	public void dock() {
		Pane target = (Pane) parent.workbenchFileTabsPopout.root;
		// Emptying the root detaches the tab pane from the popup before the controller docks it
		// again.
		target.getChildren().clear();
		parent.getGCFM().projectFiles.controller.dockTabs();
	}
}
