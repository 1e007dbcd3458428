/*
 * Counts incoming traffic files and loads the plate events of qualifying files into the
 * ODDatabase. onStart must run first, because receive divides its running count by the total that
 * onStart stores. A file is loaded only if its header includes the idtag field and, when a station
 * ID was given, its station matches ignoring case. Each load gets a fresh loader that is closed
 * afterwards.
 */
package solvedex.filemanager.odb;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.filemanager.GCFileManagerAbstractController;
import solvedex.formats.io.RawTrafficDataFileDecoderCallback;
import solvedex.project.RawTrafficDataHeaderReceiver;
import solvedex.traffic.formats.VehicleFieldsEnum;

/**
 * Receives traffic data files and loads them into an {@link ODDatabase OD Database}.
 *
 *
 */
public class ReceiveODFile implements RawTrafficDataHeaderReceiver {

    /**
     * total is the number of files announced by onStart, count is the number seen so far, and
     * useable is the number loaded without error.
     */
    int total;
    int count = 0;
    int useable = 0;
    private final ODDatabase odb;
    private final GCFileManagerAbstractController caller;
    private final String stationID;

    ReceiveODFile(String stationID, GCFileManagerAbstractController caller, ODDatabase odb) {
        this.stationID = stationID;
        this.caller = caller;
        this.odb = odb;
    }

    @Override
    public boolean onStart(int numberOfFiles) {
        total = numberOfFiles;
        return true;
    }

    @Override
    public RawTrafficDataHeaderReceiver.ReceiveResponse receive(RawTrafficDataPlusFilenameAndTags file) {
        count++;
        // Progress is set before any filtering, so skipped files still advance it; the 3rd of 12
        // files sets 0.25.
        caller.getGCFileManager().setProgress((double) count / total);
        // only files with plate IDs are loaded
        if (!file.header().VV.contains(VehicleFieldsEnum.idtag)) {
            return ReceiveResponse.normal;
        }
        if (stationID != null && !file.getStationID().equalsIgnoreCase(stationID)) {
            return ReceiveResponse.normal;
        }
        try {
            RawTrafficDataFileDecoderCallback loader = odb.newPlateLoader();
            try {
                caller.getCurrentProject().counts().loadRawCountData(file.fileName, loader);
                useable++;
            } finally {
                // The finally block closes the loader even when loading throws.
                loader.close();
            }
        } catch (Exception ee) {
            // Errors are passed to the controller and the method still returns normal instead of
            // propagating them.
            caller.handleError(ee, this);
        }
        return ReceiveResponse.normal;
    }
}
