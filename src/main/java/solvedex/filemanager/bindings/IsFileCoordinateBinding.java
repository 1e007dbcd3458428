/*
 * True when no file is selected or the selected file has no station coordinate set; it is false
 * only for a file that has one.
 */
package solvedex.filemanager.bindings;

import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.filemanager.GCFileManager;

public class IsFileCoordinateBinding extends GCFMBooleanBinding {

	public IsFileCoordinateBinding(GCFileManager gcfm) {
		super(gcfm);
	}

	protected boolean computeValue(FilesTableRowWrapper_File f) {
		if (f==null) { return true; }
		return !f.getStationCoordinateIsSet();
	}

}
