/*
 * An always-enabled delete action with an icon; exec passes the request to the parent controller's
 * doDelete and does not use the row.
 */
package solvedex.filemanager.uiactions;

import solvedex.filemanager.FilesTableRowWrapper_File;

public class delete extends AbstractUIAction {
    public delete(){
        super(null, "GCFileManagerWorkbenchFiles.delete", "/solvedex/filemanager/assets/ic_delete_black_48dp.png");
    }

    @Override
    public void exec(FilesTableRowWrapper_File f, UIActionContext context) throws Exception {
        context.parentController().doDelete();
    }

    @Override
    public boolean isDisabled(FilesTableRowWrapper_File f, UIActionContext context) {
        return false;
    }
}
