/*
 * Popup titled from a resource string; all window-close handling is delegated to the
 * VideoSetupController's closeListener.
 */
package solvedex.filemanager.popupwindows;

import solvedex.filemanager.AbstractPopupScreen;
import solvedex.filemanager.VideoSetupController;

import javafx.event.EventHandler;
import javafx.stage.WindowEvent;

public class VideoSetup extends AbstractPopupScreen<VideoSetupController> {

	@Override
	protected String getTitle() {
		return super.getResourceString("menu.videotools.preparationwizard");
	}

	@Override
	protected EventHandler<WindowEvent> getCloseListener() {
		return controller.closeListener;
	}

}
