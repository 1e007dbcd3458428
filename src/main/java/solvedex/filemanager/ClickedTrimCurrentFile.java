/*
 * Trims a raw traffic count file to a chosen time window when a menu item carrying the file name
 * is clicked. handle reads the file name from the item's user data and calls trimHours. trimHours
 * loads the data, suggests a start time and length, and shows a dialog. If the user confirms,
 * executeTrim runs the trim, passes the original to moveToTrash, writes the result to the input
 * path, clears the file's cache entry and reloads the file list. Any exception along this path is
 * shown in an error popup.
 */
package solvedex.filemanager;

import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.gcfreader.GCFileOperationsManager;
import solvedex.gcfreader.TrimBoundaryFactory;
import solvedex.project.PsProjectCountData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.MenuItem;

public class ClickedTrimCurrentFile implements EventHandler<ActionEvent> {
    private final GCFileManager gcfm;
    private final GCFileManagerCurrentProject currentProject;
    
    /**
     * Default trim length in hours: 24*7 = 168, one week; values above 48 lead to a suggestion
     * counted in whole days.
     */
    public int suggestedHours= 24*7;
     
    public ClickedTrimCurrentFile(GCFileManager parent, GCFileManagerCurrentProject cp) {
        gcfm = parent;
        currentProject = cp;
    }

    @Override
    public void handle(ActionEvent event) {
        // Events from other sources, or menu items with no file name as user data, are ignored.
        if (! (event.getSource() instanceof MenuItem)) return;
        MenuItem btn = (MenuItem)event.getSource();
        if (! (btn.getUserData() instanceof RawTrafficDataFilename)) return;
        RawTrafficDataFilename rfn = (RawTrafficDataFilename)btn.getUserData();
        trimHours(rfn);
    }
    
    public void trimHours(RawTrafficDataFilename rfn) {
        try {
            PsProjectCountData counts = currentProject.counts();
            RawTrafficDataPlusFilename rtd = counts.getRawCountData(rfn,false);
            
            // create default options from the data start time. This can be changed in dialog popup below
            TrimBoundaryFactory.TrimInfo instruction = null;
            // For 168 hours the suggestion starts the next day and spans 168/24 = 7 days; for 30
            // hours it starts the next hour and spans 30 hours; integer division turns 50 hours
            // into 2 days.
            if (suggestedHours>48)
                instruction = TrimBoundaryFactory.TrimInfo.fromNextDay(rfn.toString(), rtd.header().S.SR.getStartTime(),suggestedHours/24);
            else
                instruction = TrimBoundaryFactory.TrimInfo.fromNextHour(rfn.toString(),rtd.header().S.SR.getStartTime(), suggestedHours);
                
            // The suggested start is resolved against the loaded data into a time that prefills
            // the dialog.
            long time = instruction.start.getTime(rtd.data);
            TrimBoundaryFactory.TrimInfo trimData = gcfm.popupWindows.getTrimData(rfn, time, suggestedHours);

            // A null result means the dialog gave no trim settings, and the file is left
            // untouched.
            if (trimData!=null) {
                executeTrim(rfn, trimData);
            }

        } catch (Exception ex) {
            // Errors from loading, the dialog or the trim all end here, so the reload at the end
            // of executeTrim is skipped.
            gcfm.popup.error(rfn, null, ex);
        }
    }
    
    private void executeTrim(RawTrafficDataFilename rfn, TrimBoundaryFactory.TrimInfo instruction) throws Exception{
        // The instruction is filled in before newTrimOperator receives it, so the input file and
        // user name must be set first.
        File rawInputFile = currentProject.counts().getBoundRawCountFile(rfn.toString());
        GCFileOperationsManager opMan = currentProject.getFileOperationsMan();
        instruction.inputFile = rawInputFile;
        instruction.addUserToFX = gcfm.getUIState().getUser().firstName;
        instruction.errorIfAllDataRemoved=true;
        
        // The trim runs before the file is moved or rewritten, so an exception here leaves the
        // original file in place.
        RawTrafficData outputFile  = opMan.newTrimOperator(instruction).trimExec(instruction.inputFile);
        
        // The file named in the dialog's instruction is passed to moveToTrash before the trimmed
        // data is written over the input path.
        currentProject.counts().moveToTrash(instruction.fileName);
        
        RawTrafficDataFileTXTEncoder.writeData(instruction.inputFile,outputFile);
        
        // The file's cache entry is cleared so that later reads use the rewritten contents, and
        // then the file list is reloaded.
        currentProject.newCache().clearFile(rfn.toString());
        
        gcfm.reloadFiles(true,true);
    }
}
