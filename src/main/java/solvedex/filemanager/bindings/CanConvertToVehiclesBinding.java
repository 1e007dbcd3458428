/*
 * A boolean binding over the selected file: true when no file is selected, or when
 * Detections2VehiclesHelper reports that the file's header cannot be exported.
 */
package solvedex.filemanager.bindings;

import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.filemanager.GCFileManager;
import solvedex.gcfreader.Detections2VehiclesHelper;

public class CanConvertToVehiclesBinding extends GCFMBooleanBinding {

	public CanConvertToVehiclesBinding (GCFileManager gcfm) {
		super (gcfm);
	}
	
	@Override
	protected boolean computeValue(FilesTableRowWrapper_File f) {
		if (f==null) { return true; }
		return !Detections2VehiclesHelper.canExport(f.header());
	}

}
