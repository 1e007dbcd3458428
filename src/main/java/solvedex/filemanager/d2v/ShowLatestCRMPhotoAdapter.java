/*
 * Callback that shows photos for a station ID. It first tries the relay manager's image page in an
 * external browser. Failing that, it searches the current project's files for image-type records
 * and opens any image found in the repository. Errors are passed to the controller's error handler
 * along with the station ID.
 */
package solvedex.filemanager.d2v;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.gcfreader.FileHasImageFunction;
import solvedex.gcfreader.exports.multi.MultiFileReceiverList;

import java.io.File;
import java.util.function.Consumer;

public class ShowLatestCRMPhotoAdapter implements Consumer<String> {

    private final DetectorToVehicleConversionController parent;
    ShowLatestCRMPhotoAdapter(DetectorToVehicleConversionController parent) {
        this.parent = parent;
    }

    @Override
    public void accept(String stationID) {
        if (stationID==null)
            return;

        try {
            // A relay image URL takes priority; when one exists, nothing is looked up locally.
            String url = parent.getEngine().relayManager.getHTMLImagesUrl(stationID);
            if (url!=null) {
                parent.getGCFileManager().showExternalBrowser(url);
                return;
            }

            FileHasImageFunction hasImage = new FileHasImageFunction(parent.getEngine(), parent.getCurrentProjectKeyFiles());
            IsImageFile isImageFile = new IsImageFile();

            // Only files whose header passes `IsImageFile` are returned for the station.
            MultiFileReceiverList files = parent.getGCFileManager().getCurrentProject().getCountsForStationID(stationID, false, isImageFile);

            // Every file whose repository lookup yields an image is opened in list order; the loop
            // does not stop after the first. Files with no stored image are skipped.
            for (RawTrafficDataPlusFilenameAndTags f : files) {
                File img = hasImage.getFromRepository(f.header());
                if (img != null) {
                    parent.shrink();
                    parent.getGCFileManager().fs.execFile(img);

                }
            }
        }
        catch (Exception e) {
            // Any failure, from the relay lookup or from opening a file, ends the loop and is
            // reported with the station ID.
            parent.handleError(e, stationID);
        }
    }
}
