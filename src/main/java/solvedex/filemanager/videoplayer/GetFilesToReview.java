/*
 * Finds the project count files recorded by one camera and can flatten their records into one
 * sorted list. apply and getAllVehicles both pass the nested predicate to the current project's
 * getCounts. apply calls it with false, returns only the file names, and turns any exception into
 * an empty list. getAllVehicles calls it with true, wraps every vehicle and monitoring event with
 * its file name, and lets exceptions propagate. The predicate keeps a file only when its vehicle
 * header is recording, its station has a camera and its counter identifiers include the camera ID.
 */
package solvedex.filemanager.videoplayer;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.GCFileManagerAnnotateFileController;
import solvedex.gcfreader.CounterIdentifiers;
import solvedex.gcfreader.exports.multi.MultiFileReceiverList;
import solvedex.traffic.formats.MonitoringEventRec;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.VehicleRec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

public class GetFilesToReview implements Function<String, List<RawTrafficDataFilename>> {

    private final GCFileManager gcfm;

    public GetFilesToReview(GCFileManager fileManager) {
        gcfm = fileManager;
    }

    @Override
    public List<RawTrafficDataFilename> apply(String cameraID) {
        try {
            GetCameraFilesWithVehicles filter = new GetCameraFilesWithVehicles(cameraID);
            MultiFileReceiverList list = gcfm.getCurrentProject().getCounts(false, -1, filter);
            return list.getFileNames();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public List<VehicleRecWrapper> getAllVehicles(String cameraID) throws Exception {
        ArrayList<VehicleRecWrapper> result = new ArrayList<>();
        GetCameraFilesWithVehicles filter = new GetCameraFilesWithVehicles(cameraID);
        MultiFileReceiverList list = gcfm.getCurrentProject().getCounts(true, -1, filter);
        // Vehicles and monitoring events from all matching files go into the same list, each
        // wrapper tagged with the file it came from.
        for (RawTrafficDataPlusFilename rawData : list) {
            for(VehicleRec v: rawData.data.observations()) {
                result.add(new VehicleRecWrapper(rawData.fileName, v, null, null));
            }
            for(MonitoringEventRec m: rawData.data.monitoringevents()) {
                result.add(new VehicleRecWrapper(rawData.fileName, m));
            }
        }
        // Sorting uses VehicleRecWrapper's natural ordering across all files together, so records
        // from different files interleave.
        Collections.sort(result);
        return result;
    }

    static class GetCameraFilesWithVehicles implements Predicate<RawTrafficDataPlusFilenameAndTags> {
        private final String cameraID;

        private GetCameraFilesWithVehicles(String cameraID) {
            this.cameraID = cameraID;
        }

        @Override
        public boolean test(RawTrafficDataPlusFilenameAndTags t) {
            // Checks stop at the first failure, so CounterIdentifiers is built only for recording
            // files whose station has a camera.
            if (!t.header().VV.isRecording()) return false;
            boolean hasCam = GCFileManagerAnnotateFileController.facing.hasCamera(t.header().S);
            if (!hasCam) return false;
            CounterIdentifiers ci = new CounterIdentifiers(t.header().S);
            return ci.hasCameraID(cameraID);
        }
    }
}
