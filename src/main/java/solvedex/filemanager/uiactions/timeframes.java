/*
 * Opens the timeframes popup for the selected file, which is enabled only when the header's SR
 * field is set.
 */
package solvedex.filemanager.uiactions;

import solvedex.filemanager.FilesTableRowWrapper_File;

public class timeframes extends AbstractUIAction {

    public timeframes() {
        super(null, "Files_SelectedFilePopupMenu.timeframes", null);
    }

    @Override
    public boolean isDisabled(FilesTableRowWrapper_File f, UIActionContext context) {
        return !f.data.header.S.SR.isSet();
    }
    
    @Override
    public void exec(FilesTableRowWrapper_File f, UIActionContext context) throws Exception {
        context.getPopupWindows().showFileTimeframes(f);
    }
    
}
