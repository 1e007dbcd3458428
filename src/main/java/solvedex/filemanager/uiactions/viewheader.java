/*
 * Switches the display tabs to the header tab, and is never disabled.
 */
package solvedex.filemanager.uiactions;

import solvedex.filemanager.FilesTableRowWrapper_File;

public class viewheader extends AbstractUIAction {

    public viewheader() {
        super("View header",null,null);
    }

    @Override
    public void exec(FilesTableRowWrapper_File f, UIActionContext context) throws Exception {
        context.getGCFileManager().displayTabsController().selectHeaderTab();
    }

    @Override
    public boolean isDisabled(FilesTableRowWrapper_File f, UIActionContext context) {
        return false;
    }
    
}
