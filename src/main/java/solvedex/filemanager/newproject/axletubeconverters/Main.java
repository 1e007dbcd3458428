/*
 * Pulls unclaimed "rr3" raw files from a relay into a temp folder and hands them on. getUserInputs
 * lists the assets that have unclaimed rr3 files and lets the user pick one, or "_" to type file
 * names. The user then edits the list of names and chooses whether to claim the files; any cancel
 * returns null. executeNoUI fetches each named file into a new timestamped temp directory and
 * claims the files if asked. It then opens that folder when no project is current, or otherwise
 * queues a convert window for the files. executeNoUI reuses the relay created in getUserInputs, so
 * getUserInputs must run first.
 */
package solvedex.filemanager.newproject.axletubeconverters;

import solvedex.domod.IdDescImpl;
import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.importdata.ImportableFiles;
import solvedex.filemanager.newproject.ProjectMacro;
import solvedex.relay.io.gcfm.GCFMRawFileAssetInfo;
import solvedex.relayapi.ContentDataFile;
import solvedex.relayapi.receiving.TrackRequest;
import solvedex.traffic.formats.IdDesc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

public class Main extends ProjectMacro <AxleTubeConversionProject> {

    /**
     * Created in getUserInputs and reused by executeNoUI for every download and claim.
     */
    public SynchGCFMWithRelay relay;
    
    @Override
    public AxleTubeConversionProject getUserInputs(Map<String, Object> commonContext) throws Exception {
        relay = new SynchGCFMWithRelay(super.getEngine());

        AxleTubeConversionProject result = new AxleTubeConversionProject(RR3);
        // The inputs object itself is passed to the relay calls as their parameters, so orgID, and
        // later assetID and file_name, are set before each call.
        result.orgID = this.user().getOrgID();

        // Keeps only assets whose rr3 info shows at least one unclaimed file; with none, the user
        // is told and the macro stops.
        List<GCFMRawFileAssetInfo> assetIDs = getWithUnclaimed(RR3, relay.getallassets.execute(result));
        if (assetIDs.size() == 0) {
            this.prompt.showMessage("No RR3 files unclaimed");
            return null;
        }

        result.assetID = this.prompt.promptEnum("Get unclaimed RR3 files from which asset ID?",
            toGCFMRawFileAssetInfoPlusText(assetIDs, true),
            null);
        if (result.assetID == null) {
            return null;
        }

        // "_" means the user types names into an empty editor; filesAreWaiting=false later routes
        // each name to searchonefile instead of getwaitingfile.
        if (result.assetID.equals("_")) {
            result.fileNames = this.prompt.showTextEditor("Enter file names", new ArrayList(), null);
            result.filesAreWaiting = false;
        } else {
            List<ContentDataFile> files = relay.getallwaitingfiles.execute(result);
            if (files.size() == 0) {
                prompt.showTextEditor("No unclaimed RR3 files", null);
                return null;
            }
            result.filesAreWaiting = true;
            // The editor starts with the waiting file names, and the lines it returns become the
            // list to fetch.
            result.fileNames = this.prompt.showTextEditor(files.size() + " unclaimed files from " + result.assetID, toFilenames(files), null);
        }

        // A cancelled editor or an empty list ends the macro with null.
        if ((result.fileNames == null) || (result.fileNames.size() == 0)) {
            return null;
        }

        result.currentProject = gcfm.getCurrentProject();
        // Claiming defaults to off and is asked only for waiting files, so runs with typed names
        // never claim.
        result.claimFiles = false;

        if (result.filesAreWaiting) {
            Boolean claimFiles = this.prompt.promptYesNo("Claim files after download?", true);
            // A null answer means the question was cancelled, which cancels the whole macro.
            if (claimFiles == null) {
                return null;
            }
            result.claimFiles = claimFiles;
        }

        return result;
    }

    /**
     * Puts the "_" entry first, then one entry per asset, each showing its rr3 unclaimed count.
     */
    private List<IdDesc> toGCFMRawFileAssetInfoPlusText(List<GCFMRawFileAssetInfo> assetIDs, boolean addSelectByFileName) {
        List<IdDesc> result = new ArrayList<>();
        if (addSelectByFileName) {
            result.add(new IdDescImpl("_", "From a list of file names"));
        }
        for (GCFMRawFileAssetInfo info : assetIDs) {
            result.add(new GCFMRawFileAssetInfoPlusText(info, RR3));
        }
        return result;
    }

    private List<String> toFilenames(List<ContentDataFile> files) {
        List<String> result = new ArrayList<>();
        for (ContentDataFile cdf : files) {
            result.add(cdf.file_name);
        }
        return result;
    }

    /**
     * Skips assets with no info for the counter type before reading the count, then keeps those
     * with more than zero unclaimed files.
     */
    private List<GCFMRawFileAssetInfo> getWithUnclaimed(String counterTypeID, List<GCFMRawFileAssetInfo> info) {
        List<GCFMRawFileAssetInfo> result = new ArrayList<>();
        for (GCFMRawFileAssetInfo ai : info) {
            if (ai.getCounterTypeInfo(counterTypeID) == null) {
                continue;
            }
            if (ai.getCounterTypeInfo(counterTypeID).unclaimed.count > 0) {
                result.add(ai);
            }
        }
        return result;
    }

    private static final String RR3 = "rr3";

    @Override
    public boolean executeNoUI(AxleTubeConversionProject inputs, Map<String, Object> commonContext, Predicate<Object> consumer, DoublePredicate progress) throws Exception {

        // Each run gets its own directory named with the current milliseconds under the temp
        // directory, so repeated runs do not mix files.
        inputs.toDir = new File(
            super.getTempDir("gcfilemanager_axletubeconverters"),
            Long.toString(System.currentTimeMillis()));
        inputs.toDir.mkdirs();

        int count = 0;
        double total = inputs.fileNames.size();
        List<File> files = new ArrayList<>();
        for (String file_name : inputs.fileNames) {
            // Blank lines are skipped and not counted, while total includes them; four lines with
            // one blank end at 3/4 = 0.75.
            if (file_name.length() > 0) {
                boolean doContinue = consumer.test(file_name);
                if (!doContinue) {
                    return false;
                }
                // file_name is the parameter the relay call reads for this file.
                inputs.file_name = file_name;
                File file = null;
                if (inputs.filesAreWaiting) {
                    file = relay.getwaitingfile.execute(inputs);
                } else {
                    file = relay.searchonefile.execute(inputs);
                }
                // A null result is left out of the list, so it is neither claimed nor shown for
                // conversion.
                if (file != null) {
                    files.add(file);
                }
                count++;
                doContinue = progress.test(((double) count) / total);
                if (!doContinue) {
                    return false;
                }
            }
        }
        // Progress is reset to 0 before the claim step.
        progress.test(0.);

        TrackRequest.OperationResult didClaim = null;
        if (inputs.claimFiles) {
            // Each downloaded file's name becomes the claim parameter, and files are claimed one
            // at a time.
            for (File f : files) {
                inputs.file_name = f.getName();
                didClaim = relay.claimwaitingfile.execute(inputs);
            }
        }

        ImportableFiles imported = null;

        // With no current project, the download folder is opened and no convert window is shown;
        // any claims have already been made.
        if (inputs.currentProject == null) {
            this.gcfm.fileOpener.accept(inputs.toDir);
            return true;
        }

        // The convert window is queued through runLater, so executeNoUI returns true before the
        // window appears.
        GCFileManager.runLater.accept(() -> {
            this.gcfm.popupWindows.showConvert(files);
        });

        return true;
    }

}
