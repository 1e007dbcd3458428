/*
 * Regroups a raw count file's channels from per-lane to per-direction and writes the result over
 * the source file. The action is enabled only when three things hold: the file has at most two
 * to-directions, at least one direction holds more than one channel, and the header is not
 * exportable as detections. exec has the project's file operations manager build the converted
 * data from the row's filename, then replaces the bound raw count file with it.
 */
package solvedex.filemanager.uiactions;

import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.gcfreader.Detections2VehiclesHelper;
import solvedex.gcfreader.GCFileOperationsManager;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;

public class convert_bylane_to_bydir extends AbstractUIAction {

    public convert_bylane_to_bydir(){
        super("Convert by-lane to by-direction", null, null);
    }

    @Override
    public boolean isDisabled(FilesTableRowWrapper_File f, UIActionContext context) {
        
        // midblock only?
        boolean isMidblock = true;
        // Any count above two is treated as not midblock; for example, three to-directions disable
        // the action.
        if(f.data.header.S.getNumberOfToDirections() > 2)
            isMidblock = false;
        
        final boolean isDetections = Detections2VehiclesHelper.canExport(f.header());
        
        // more than 1 channel in any direction?
        boolean allDirHaveOneChannel = true;
        // The loop does not stop early; a single direction with two channels is enough to clear
        // the flag.
        for(ChannelDirEnum cde : f.data.header.S.getToDirections()) {
            if(f.data.header.S.getChannelsInToDirection(cde).getNumberOfChannels() > 1)
                allDirHaveOneChannel = false;
        }

        // Example: two directions holding 2 and 1 channels, with no detections, give canConvert
        // true, so the action is enabled.
        final boolean canConvert = isMidblock && !allDirHaveOneChannel && !isDetections;

        return !canConvert;
    }

    @Override
    public void exec(FilesTableRowWrapper_File f, UIActionContext context) throws Exception { 
        final File src = context.getCurrentProject().counts().getBoundRawCountFile(f.getSrc().toString());
        final GCFileOperationsManager opMan = context.getCurrentProject().getFileOperationsMan();
    
        final RawTrafficDataPlusFilename rtd = opMan.convertByLaneToByDir(f.getSrc());
        context.getCurrentProject().replaceFile(src, rtd.data, true);
    }

}
