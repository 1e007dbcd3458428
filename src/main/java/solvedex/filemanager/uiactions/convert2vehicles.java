/*
 * Conversion action from detections to vehicles: its title comes from a resource key, it is
 * enabled only when Detections2VehiclesHelper.canExport accepts the row's header, and exec opens
 * the file manager's detections-to-vehicles view for that row.
 */
package solvedex.filemanager.uiactions;

import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.gcfreader.Detections2VehiclesHelper;

public class convert2vehicles extends AbstractUIAction {
    
    public convert2vehicles() {
        super(null, "Files_SelectedFilePopupMenu.convert2vehicles", null);
    }
    
    @Override
    public boolean isDisabled(FilesTableRowWrapper_File f, UIActionContext context) {
        return _isDisabled(f);
    }
    /**
     * Static form of the test that needs only the row, not a context.
     */
    protected static boolean _isDisabled(FilesTableRowWrapper_File f) {
        return ! Detections2VehiclesHelper.canExport(f.header());
    }
    
    @Override 
    public void exec(FilesTableRowWrapper_File f, UIActionContext context) throws Exception 
    {
        context.getGCFileManager().showDetectionsToVehicles(f);
    }  
}
