/*
 * Opens an external browser at a URL that the engine configuration builds from the header's GK
 * value, and is disabled when that value's string form is null.
 */
package solvedex.filemanager.uiactions;

import solvedex.filemanager.FilesTableRowWrapper_File;

public class verifygk extends AbstractUIAction {

    public verifygk() {
        super("Verify GK",null,null);
    }

    @Override
    public boolean isDisabled(FilesTableRowWrapper_File f, UIActionContext context) {
        return (f.header().GK.toString()==null);
    }

    @Override
    public void exec(FilesTableRowWrapper_File f, UIActionContext context) throws Exception {
        String url = context.getEngine().config.getGKUrl(f.header().GK.toString());
        context.getGCFileManager().showExternalBrowser(url);
    }

}
