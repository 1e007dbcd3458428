/*
 * Video viewer popup that takes its controller from outside. setController casts the value to
 * VideoInsightController and assigns this window as the controller's owner. setCamera and the
 * close listener both act through that controller.
 */
package solvedex.filemanager.popupwindows;

import solvedex.filemanager.AbstractPopupScreen;
import solvedex.filemanager.GCFileManagerAbstractController;
import solvedex.filemanager.videoplayer.VideoInsightController;

import javafx.event.EventHandler;
import javafx.stage.WindowEvent;

public class VideoPopupWindowObjects extends AbstractPopupScreen<VideoInsightController> {

	
	public void setController(GCFileManagerAbstractController value) {
		// A controller of any other type throws ClassCastException here.
		controller = (VideoInsightController)value;
		assignControllerOwnerWindow(controller);
	}

	public void setCamera(String camID) {
		controller.setCamera( camID );
	}


	@Override
	protected String getTitle() {
		return super.getResourceString("menu.videotools.viewer");
	}

	@Override
	protected EventHandler<WindowEvent> getCloseListener() {
		return controller.closeListener;
	}

}
