package solvedex.filemanager.uiactions;

import solvedex.filemanager.FilesTableRowWrapper_File;

/**
 * Opens a street view at the selected file's station coordinates, and is disabled when the file
 * has no station coordinate set.
 */
public class streetview extends AbstractUIAction  {

    public streetview() {
        super(null,"Files_SelectedFilePopupMenu.streetview",null);
    }
    
    @Override
    public boolean isDisabled(FilesTableRowWrapper_File f, UIActionContext context) {
        return !f.getStationCoordinateIsSet();
    }

    @Override
    public void exec(FilesTableRowWrapper_File f, UIActionContext context) throws Exception {
        context.getGCFileManager().showStreetView(f.getLatitude(), f.getLongitude());
    }
    
}
