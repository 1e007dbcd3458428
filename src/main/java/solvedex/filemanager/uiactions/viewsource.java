/*
 * Shows the raw count file bound to the selected file in the system file explorer, and does
 * nothing when no bound file is found; it is never disabled.
 */
package solvedex.filemanager.uiactions;

import solvedex.filemanager.FilesTableRowWrapper_File;

import java.io.File;

public class viewsource extends AbstractUIAction {

    public viewsource() {
        super("Open source file",null,null);
    }

    @Override
    public void exec(FilesTableRowWrapper_File f, UIActionContext context) throws Exception {
        File path = context.getCurrentProject().counts().getBoundRawCountFile(f.fileName.toString());
        if(path != null) {
            context.getGCFileManager().fs.showFileInExplorer(path);
        }
    }

    @Override
    public boolean isDisabled(FilesTableRowWrapper_File f, UIActionContext context) {
        return false;
    }
    
}
