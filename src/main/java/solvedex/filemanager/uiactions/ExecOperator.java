/*
 * Turns a file on disk into a new, transformed copy. exec loads the file and rejects it if its
 * change log already holds the same action ID. It then applies the operator in place, appends a
 * change record, and pairs the data with a filename whose file ID is shifted. execOperator calls
 * exec with a fixed shift of 10000, imports the result through the file manager, and selects it
 * when a controller is given.
 */
package solvedex.filemanager.uiactions;

import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.GCFileManagerWorkbenchFiles;
import solvedex.filemanager.GCThrowException;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.traffic.formats.FileChangeRec;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.operators.RawTrafficDataOperator;

import java.io.File;

public class ExecOperator {
            
    public static RawTrafficDataPlusFilename exec(File path, RawTrafficDataOperator op, int addToFileID, String actionID, String opParam, String userName) throws Exception {

        final RawTrafficData data = RawTrafficDataFileTXTDecoder.loadFromFile(path, true);
        // refuse to apply the same action twice to one file
        for ( FileChangeRec fx : data.header.F.FX ) {
            if ( actionID.equals(fx.actionID) ) {
                GCThrowException.throwException("This file has already been transformed");
            }
        }

        // Data is changed only after the duplicate-action check, so a rejected file is never
        // transformed.
        op.operate(data);
        
        // The change record is added after operate, so if the operator throws, the log never
        // claims a transform that did not happen; the timestamp is in epoch milliseconds.
        data.header.F.FX.addChange(System.currentTimeMillis(), actionID, userName, opParam);
        
        RawTrafficDataFilename newFilename = new RawTrafficDataFilename(path.getName());
        // The new name is parsed from the source name and only its file ID changes; with
        // execOperator's offset, file ID 7 becomes 10007.
        newFilename.fileID = newFilename.fileID + addToFileID;

        return new RawTrafficDataPlusFilename(data, newFilename);
    }
    
    void execOperator(File path, RawTrafficDataOperator op, String actionID, String opParam, GCFileManager gcfm,
            GCFileManagerWorkbenchFiles parentController) throws Exception 
    {
        final RawTrafficDataPlusFilename newGCFile = exec(path, op, 10000, actionID, opParam, gcfm.engine.user.getName());        
        gcfm.createFileImportHelper().importGCData(newGCFile);
        // With a null controller the file is still imported but not selected.
        if ( parentController != null )
            parentController.selectFile(newGCFile.fileName);
    }  
}
