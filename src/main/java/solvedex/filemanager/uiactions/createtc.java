/*
 * Registers a "New scheme" action that is always disabled: isDisabled returns true for every row
 * and exec has an empty body.
 */
package solvedex.filemanager.uiactions;

import solvedex.filemanager.FilesTableRowWrapper_File;

public class createtc extends AbstractUIAction {
    public createtc(){
        super("New scheme", null, null);
    }


    @Override
    public boolean isDisabled(FilesTableRowWrapper_File f, UIActionContext context) {
        // determine whether the classification scheme is known
        boolean isKnown = true;
        String tcName = f.header().T.TC.getName();
        // The scheme lookup runs only when the scheme has a name.
        if(tcName != null) {
            isKnown = context.getCurrentProject().getClassificationSystemManager().isKnown(f.header().T.TC);
        }

        // always disabled
        return true;
    }

    @Override
    public void exec(FilesTableRowWrapper_File f, UIActionContext context) throws Exception {
    }
}
