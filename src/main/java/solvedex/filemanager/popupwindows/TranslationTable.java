/*
 * Popup whose title comes from a resource string; update passes the given language resource helper
 * straight to the controller, which fills the display.
 */
package solvedex.filemanager.popupwindows;

import solvedex.filemanager.AbstractPopupScreen;
import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.TranslationTableController;

public class TranslationTable extends AbstractPopupScreen<TranslationTableController> {

	@Override
	protected String getTitle() {
		return super.getResourceString("menu.systemsettings.showlanguagelabels");
	}
	
	public void update(GCFileManager.LanguageResourceHelper texts) {
		controller.update( texts );
	}

}
