/*
 * Base for boolean bindings that follow the file selection: the constructor binds to the
 * selection's observable, and each recomputation reads the current file and hands it, possibly
 * null, to the subclass.
 */
package solvedex.filemanager.bindings;

import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.filemanager.GCFileManager;

import javafx.beans.binding.BooleanBinding;

/* helper class 
 * 
 */
public abstract class GCFMBooleanBinding extends BooleanBinding {
	protected final GCFileManager gcfm;
	protected GCFMBooleanBinding(GCFileManager gcfm) {
		this.gcfm = gcfm;
		bind (gcfm.getUIState().fileSelectionManager.getFileForBinding());
	}

	/**
	 * Final, so subclasses supply only the per-file rule.
	 */
	protected final boolean computeValue() {
		FilesTableRowWrapper_File f = gcfm.getUIState().fileSelectionManager.getFile();
		return computeValue(f);
	}

	protected abstract boolean computeValue(FilesTableRowWrapper_File f);

}
