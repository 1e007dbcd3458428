/*
 * Trims the selected file to a suggested number of hours through ClickedTrimCurrentFile and then
 * selects the file again. _isDisabled is shared with the split action, so changing it changes both
 * menu entries.
 */
package solvedex.filemanager.uiactions;

import solvedex.filemanager.ClickedTrimCurrentFile;
import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.filemanager.GCFileManagerAnnotateFileController;

public class trimfile extends AbstractUIAction {

    public trimfile() {
        super(
            null/*shortName*/,
            "Files_SelectedFilePopupMenu.trimfile",
            null/*AsciiIcons*/);
    }

    @Override
    public boolean isDisabled(FilesTableRowWrapper_File f, UIActionContext context) {
        return _isDisabled(f, context);
    }
    
    protected static boolean _isDisabled(FilesTableRowWrapper_File f, UIActionContext context) {
        // Files without channels or with zero or negative hours cannot be trimmed.
        if ( f.header().getNumberOfChannels() == 0 ) {
            return true;
        }
        return f.getHours()<=0;
    }
    
    @Override
    public void exec(FilesTableRowWrapper_File f, UIActionContext context) throws Exception {
        ClickedTrimCurrentFile onChartEditorClicked = new 
            ClickedTrimCurrentFile(
                    context.getGCFileManager(),
                    context.getCurrentProject());
        try {
            onChartEditorClicked.suggestedHours = 
                    GCFileManagerAnnotateFileController
                        .createContractHeaderSetup(
                            context.getEngine().config.nationalConventions.headerDefaults)
                        .getHours();
        }
        catch(Exception ex) {
            // If the suggested hours cannot be read from the header defaults, the error is
            // reported and trimming still runs with the suggestion left unchanged.
            context.getGCFileManager().handleException(ex, null);
        }
        onChartEditorClicked.trimHours(f.fileName);
        // Selecting the file again after the trim makes the views show the trimmed file.
        context.parentController().selectFile(f.fileName);
    }

}
