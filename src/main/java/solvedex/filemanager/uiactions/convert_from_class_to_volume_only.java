/*
 * Reclassifies a classified count file as volume only. The action is enabled only when the file's
 * classification scheme has more than two bins per record. exec has the file operations manager
 * produce the converted data from the row's filename, then replaces the bound raw count file with
 * it.
 */
package solvedex.filemanager.uiactions;

import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.gcfreader.GCFileOperationsManager;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;

public class convert_from_class_to_volume_only extends AbstractUIAction {
    
    public convert_from_class_to_volume_only(){
        super("Reclassify as Volume Only", null, null);
    }

    @Override
    public boolean isDisabled(FilesTableRowWrapper_File f, UIActionContext context) {
        
        // A scheme with two or fewer bins is treated as already volume only; for example, 2 bins
        // returns true and disables the action.
        if(f.data.header.T.TC.getNumberOfBinsInRecord() <= 2) {
            return true;
        }

        return false;
    }

    @Override
    public void exec(FilesTableRowWrapper_File f, UIActionContext context) throws Exception {
        final File src = context.getCurrentProject().counts().getBoundRawCountFile(f.getSrc().toString());
        final GCFileOperationsManager opMan = context.getCurrentProject().getFileOperationsMan();
    
        final RawTrafficDataPlusFilename rtd = opMan.convertFromClassToVolumeOnly(f.getSrc());
        context.getCurrentProject().replaceFile(src, rtd.data, true);
    }
}
