/*
 * Popup titled from a resource string that passes window-close events to the
 * TouchCounterLiteController's closeListener, so cleanup on close lives in the controller.
 */
package solvedex.filemanager.popupwindows;

import solvedex.filemanager.AbstractPopupScreen;
import solvedex.filemanager.videoplayer.TouchCounterLiteController;

import javafx.event.EventHandler;
import javafx.stage.WindowEvent;

public class VideoTouchCounterLite extends AbstractPopupScreen<TouchCounterLiteController> {

	@Override
	protected String getTitle() {
		return getResourceString("menu.videotools.touchcounter.desktop");
	}

	@Override
	protected EventHandler<WindowEvent> getCloseListener() {
		return controller.closeListener;
	}

}
