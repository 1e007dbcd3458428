/*
 * Popup with no behaviour beyond a title read from a resource string;
 * TouchCounterButtonEditorController supplies everything else.
 */
package solvedex.filemanager.popupwindows;

import solvedex.filemanager.AbstractPopupScreen;
import solvedex.filemanager.videoplayer.TouchCounterButtonEditorController;

public class VideoTouchCounterButtonEditor extends AbstractPopupScreen<TouchCounterButtonEditorController> {

	@Override
	protected String getTitle() {
		return getResourceString("menu.videotools.touchcounter.buttoneditor");
	}

}
