/*
 * A menu action builds an external viewer URL from the traffic map service's URL function, feeding
 * it the station ID in upper case and the header's point coordinate, then opens that URL in the
 * external browser. It stays disabled until a station coordinate is set.
 */
package solvedex.filemanager.uiactions;

import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.traffic.formats.LatLongCoordinate;

import java.util.function.BiFunction;

/**
 * ExternalTrafficMapURL
 */
public class externaltrafficmapurl extends AbstractUIAction {

	public externaltrafficmapurl() {
		super(null, null, null);
	}

	@Override
	public boolean isDisabled(FilesTableRowWrapper_File f, UIActionContext context) {
		return !f.getStationCoordinateIsSet();
	}

	@Override
	public String init(FilesTableRowWrapper_File f, UIActionContext context) {
		return context.trafficMapService.getTitle() + " Viewer";
	}

	@Override
	public void exec(FilesTableRowWrapper_File f, UIActionContext context) throws Exception {
		BiFunction<String, LatLongCoordinate, String> tvvGet = context.trafficMapService.getToURL();
		context.getGCFileManager().showExternalBrowser(tvvGet.apply(f.getStationIDUpperCase(), f.header().S.SG.point));
	}

}
