/*
 * A menu action asks the context's traffic map service for the latest AADT record of a station,
 * then shows that record's tally count in an alert. The action is only enabled when the row's
 * station coordinate is set.
 */
package solvedex.filemanager.uiactions;

import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.traffic.formats.RawTrafficData;

/**
 * ExternalTrafficMapADT
 */
public class externaltrafficmapadt extends AbstractUIAction {

	public externaltrafficmapadt() {
		super(null, null, null);
	}

	@Override
	public boolean isDisabled(FilesTableRowWrapper_File f, UIActionContext context) {
		return !f.getStationCoordinateIsSet();
	}

	@Override
	public String init(FilesTableRowWrapper_File f, UIActionContext context) {
		return context.trafficMapService.getTitle() + " ADT";
	}

	@Override
	public void exec(FilesTableRowWrapper_File f, UIActionContext context) throws Exception {
		RawTrafficData rtd = context.trafficMapService.getStationToLatestAADT(context.parentController().getEngine().getBrowser(),
				f.getStationIDUpperCase());
		// When the service returns null, the action ends here and shows no popup.
		if (rtd == null) {
			return;
		}
		String title = getTitle(context);
		context.getPopupPrompter().alert(title, "Tallies = " + rtd.numberOfTallies());
	}

}
