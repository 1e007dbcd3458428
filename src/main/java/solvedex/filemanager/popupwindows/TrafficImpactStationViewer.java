/*
 * Popup for the traffic impact station, with a fixed title; its controller refreshes before each
 * showing, and it returns no modal result.
 */
package solvedex.filemanager.popupwindows;

import solvedex.filemanager.AbstractPopupScreen;
import solvedex.filemanager.TrafficImpactStationController;
import solvedex.filemanager.impactstation.TupiRSystemStatus;

public class TrafficImpactStationViewer extends AbstractPopupScreen<TrafficImpactStationController> {
	
	@Override
	protected void beforeShow() {
		try {
			controller.refresh();
		} catch (Exception ee) {
			// A failed refresh goes to the file manager's error handler instead of being thrown,
			// so the popup still opens.
			super.gcfm().errorHandler.accept(ee);
		}
	}

	@Override
	protected String getTitle() {
		return "Traffic Impact Station";
	}
	
	@Override
	public TupiRSystemStatus getModalResult() {
		return null;
	}

}
