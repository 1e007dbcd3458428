/*
 * Adds a menu action that opens the vehicle list for the selected file. It is offered when the
 * header records vehicles or when Detections2VehiclesHelper reports that the header's detections
 * can be exported.
 */
package solvedex.filemanager.uiactions;

import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.gcfreader.Detections2VehiclesHelper;

public class showvehicles extends AbstractUIAction {

    public showvehicles() {
        super(null,"Files_SelectedFilePopupMenu.vehiclelist.show", null);
    }

    @Override
    public boolean isDisabled(FilesTableRowWrapper_File f, UIActionContext context) {
        boolean hasVehicles = f.header().VV.isRecording();
        boolean hasDetections = Detections2VehiclesHelper.canExport(f.header());
        // Disabled only when both sources are missing; either one alone is enough to enable the
        // action.
        if( (!hasVehicles) && (!hasDetections) ) {
            return true;
        }
        return false;
    }

    @Override
    public void exec(FilesTableRowWrapper_File f, UIActionContext context) throws Exception {
        context.getGCFileManager().popupWindows.showVehicleList(f,0L);
    }
    
}
