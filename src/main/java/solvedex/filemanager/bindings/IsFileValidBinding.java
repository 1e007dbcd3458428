/*
 * True exactly when no file is selected; any selected file, whatever its content, gives false.
 */
package solvedex.filemanager.bindings;

import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.filemanager.GCFileManager;

public class IsFileValidBinding extends GCFMBooleanBinding {

	public IsFileValidBinding(GCFileManager gcfm) {
		super(gcfm);
	}

	protected boolean computeValue(FilesTableRowWrapper_File f) {
		return f==null;
	}
}
