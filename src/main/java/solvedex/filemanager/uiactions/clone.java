/*
 * Duplicate-file action: its title comes from a resource key, it has a copy icon, it is never
 * disabled, and exec opens the file manager's duplicate dialog without using the row.
 */
package solvedex.filemanager.uiactions;

import solvedex.filemanager.FilesTableRowWrapper_File;

public class clone extends AbstractUIAction {
    
    public clone() {
        super(null, "GCFileManagerWorkbenchFiles.duplicate",
                "/solvedex/filemanager/assets/ic_content_copy_black_48dp.png"
        );
    }    
    
    @Override 
    public void exec(FilesTableRowWrapper_File f, UIActionContext context) throws Exception 
    {
        context.getGCFileManager().showDuplicateFile();
    }  
    
    @Override
    public boolean isDisabled(FilesTableRowWrapper_File f, UIActionContext context) {
        // Returns the same value as the inherited default.
        return false;
    }
}
