/*
 * Popup listing vehicle records from one of three sources: a project file's raw count data, an
 * ANPR data set, or a live station feed. Each set* method first fixes the column layout through
 * SetColumnsForEnum and then hands the data to the controller. The window is its own close
 * listener. On close it notifies a realtime caller, saves or removes the vehicle tag file, and
 * frees controller resources. The filename recorded by the set* methods also builds the title, so
 * one of them must run before the title is read.
 */
package solvedex.filemanager.popupwindows;

import solvedex.filemanager.AbstractPopupScreen;
import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.filemanager.VehicleListViewerController;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.WKTimelessFileID;

import java.io.File;
import java.util.function.Consumer;

import javafx.event.EventHandler;
import javafx.stage.WindowEvent;

public class VehicleListViewer extends AbstractPopupScreen<VehicleListViewerController> implements EventHandler<WindowEvent>{

	RawTrafficDataFilename filename;
	File vehTagFile;
	private Runnable callbackRealtimeClosed;

	public void setData(FilesTableRowWrapper_File currentFile, long jumpToTime) throws Exception {
		this.filename = currentFile.getSrc();
		this.vehTagFile = currentFile.getVehicleRecTagFile();
		var rawData = controller.getCurrentProject().counts().getRawCountData(filename, true);
		// WIM is tested before Detectors, so a file matching both gets WIM columns, and a file
		// matching neither gets the Normal layout.
		if (VehicleListViewerController.SetColumnsForEnum.WIM.match( currentFile )) {
			VehicleListViewerController.SetColumnsForEnum.WIM.accept( controller );
		} else if (VehicleListViewerController.SetColumnsForEnum.Detectors.match( currentFile )) {
			VehicleListViewerController.SetColumnsForEnum.Detectors.accept( controller );
		} else {
			VehicleListViewerController.SetColumnsForEnum.Normal.accept( controller );
		}
		controller.setData( rawData, vehTagFile, jumpToTime );
	}

	public void setForANPR(RawTrafficDataPlusFilename rawData) throws Exception {
		this.filename = rawData.fileName;
		// ANPR data has no tag file, so nothing is saved or deleted on close.
		this.vehTagFile = null;
		VehicleListViewerController.SetColumnsForEnum.ANPR.accept( controller );
		controller.setData( rawData, null, 0L );
	}

	public Consumer<VehicleRec> setForRealtime(RawTrafficDataStation station, Runnable callbackClosed) throws Exception {
		// The filename is built from the station ID and the recentpacket file ID, and it feeds
		// both the title and the controller.
		filename = new RawTrafficDataFilename();
		filename.setStationID( station.SI.getValue() );
		filename.fileID = WKTimelessFileID.recentpacket.ID;
		VehicleListViewerController.SetColumnsForEnum.ANPR.accept( controller );
		callbackRealtimeClosed = callbackClosed;
		return controller.setForRealtime(filename, station);
	}

	@Override
	protected EventHandler<WindowEvent> getCloseListener() {
		return this;
	}

	@Override
	public void handle(WindowEvent evt) {
		if (callbackRealtimeClosed!=null) {
			callbackRealtimeClosed.run();
		}
		if (this.vehTagFile!=null) {
			try {
				// Tags are written back when any exist; with none, the file is deleted so an empty
				// one is not left behind. Exceptions are discarded so that freeing resources still
				// runs.
				if (controller.taggedVehicles.size()>0)
					controller.taggedVehicles.store(this.vehTagFile);
				else
					this.vehTagFile.delete();
			} catch (Exception e) {}
		}
		controller.doFreeResources();
	}

	@Override
	protected String getTitle() {
		return super.getResourceString("Files_SelectedFilePopupMenu.vehiclelist.title") + " - " + filename.toString();
	}

}
