/*
 * A menu action opens the GC Traffic view at the selected file's station ID, latitude and
 * longitude. It is enabled only when the engine configuration lists GC Traffic stations, and its
 * label then shows the configured service ID.
 */
package solvedex.filemanager.uiactions;

import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.filemanager.GCFileManager;

/**
 * View GCTraffic
 */
public class gctraffic extends AbstractUIAction {

	public gctraffic() {
		super( null, "GCFileManagerExport.gctraffic", "/solvedex/filemanager/assets/ic_my_location_black_48dp.png" );
	}

	private boolean hasPlatformSites(GCFileManager gcfm) {
		return gcfm.engine.config.getGCTraffic().hasStations();
	}

	@Override
	public boolean isDisabled(FilesTableRowWrapper_File f, UIActionContext context) {
		return !hasPlatformSites(context.getGCFileManager());
	}

	@Override
	public String init(FilesTableRowWrapper_File f, UIActionContext context) {
		if (hasPlatformSites(context.getGCFileManager())) {
			String title = "GC Traffic [" + context.getEngine().config.getGCTraffic().serviceID + "]";
			return title;
		}
		// Without stations no title is produced; the action is disabled in that case as well.
		return null;
	}

	@Override
	public void exec(FilesTableRowWrapper_File f, UIActionContext context) throws Exception {
		context.getGCFileManager().openGCTraffic( f.getStationIDUpperCase(), f.getLatitude(), f.getLongitude(), true );
	}

}
