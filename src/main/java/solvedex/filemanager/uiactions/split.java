/*
 * Splits the selected raw traffic file at a time the user picks and imports both halves into the
 * current project. The file is loaded so the prompt can offer a time. The operations manager then
 * cuts the left part and the right part, and each part is imported under its own file name before
 * the file list is reloaded. It is enabled under the same rule as trimming.
 */
package solvedex.filemanager.uiactions;

import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.gcfreader.GCFileOperationsManager;
import solvedex.gcfreader.ImportFileResult;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;

import java.io.File;

public class split  extends AbstractUIAction {

    public split() {
        super("Split File...",null,null);
    }

    @Override
    public boolean isDisabled(FilesTableRowWrapper_File f, UIActionContext context) {
        return trimfile._isDisabled(f, context);
    }
    
    @Override
    public void exec(FilesTableRowWrapper_File f, UIActionContext context) throws Exception {
        
        File src = context.getGCFileManager().getUIState().fileSelectionManager.getFileSrc();
        // Without a selected source file there is nothing to split.
        if(src == null)
            return;
        RawTrafficData data = RawTrafficDataFileTXTDecoder.loadFromFile(src, true);
        
        PopupStartEndTimes p = new PopupStartEndTimes("Split File " + src.getName(),context.getPopupPrompter());
        final String FORMAT = "yyyy-MM-dd HH:mm";
        Long date = p.getOneTime(data, FORMAT);
        // A cancelled or empty prompt returns null and nothing is changed.
        if(date==null)
            return;
        
        // Split it !
        
        GCFileOperationsManager opMan = context.getCurrentProject().getFileOperationsMan();
        
        RawTrafficData newDataLeft = opMan.cutLeft(src, date);
        RawTrafficDataFilename newFilenameLeft = new RawTrafficDataFilename(f.fileName.toString());
        // If the new name would equal the source name (ignoring case), the file ID is extended
        // with a digit so the import does not reuse it: ID 7 becomes 71 for the left part.
        if(newFilenameLeft.toString().toUpperCase().equals(src.getName().toUpperCase())) {
            newFilenameLeft.fileID *=10L;
            newFilenameLeft.fileID+=1L;
        }
        ImportFileResult importResultLeft = context.getEngine().importFile.toProject( 
                context.getCurrentProject().getID(),
                newDataLeft, 
                newFilenameLeft,
                false/*isCopyData*/
                );
        // The left import finishes before the right part is cut, so a failure here stops with only
        // the left part imported.
        if(importResultLeft.ex != null)
            throw importResultLeft.ex;

        RawTrafficData newDataRight = opMan.cutRight(src, date);
        RawTrafficDataFilename newFilenameRight = new RawTrafficDataFilename(f.fileName.toString());
        // The right part starts at the split time, so its name carries that start date.
        newFilenameRight.setStartDate(RawFmtUtils.newGregorianCalendar(date));
        if(newFilenameRight.toString().toUpperCase().equals(src.getName().toUpperCase())) {
            // Same renaming as the left side, but with suffix digit 2: ID 7 becomes 72.
            newFilenameRight.fileID *=10L;
            newFilenameRight.fileID+=2L;
        }
        ImportFileResult importResultRight = context.getEngine().importFile.toProject( 
                context.getCurrentProject().getID(),
                newDataRight, 
                newFilenameRight,
                false/*isCopyData*/
                );
        if(importResultRight.ex != null)
            throw importResultRight.ex;

        // The file table is reloaded only after both imports succeed.
        context.getGCFileManager().reloadFiles(true,false);
        
    }
}
