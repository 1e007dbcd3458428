/*
 * Finds MP4 videos from camera systems under a directory and then either lists them or imports
 * them. The list operation writes a JSON listing into the project's temp directory. The load
 * operation gives each distinct camera ID a station ID (cam1, cam2, and so on), imports one
 * header-only traffic record per camera, registers every video in the project database, and runs a
 * timelapse per camera. Progress text goes to the feedback predicate. The scripted doExec parses
 * the parameters, times the run, and reports and reloads files only when an import happened.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.scripts.videotools.ListVideoFormatEnum;
import solvedex.filemanager.scripts.videotools.VideoImportFile;
import solvedex.filemanager.scripts.videotools.VideoImportFileUtils;
import solvedex.gcfreader.CameraFacingDirections;
import solvedex.gcfreader.CounterIdentifiers;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.WKTimelessFileID;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

public class importvideos extends GCFMScriptedCommand {

    public importvideos() {
        super.setDescription(
            false, //visible
            true, //advanced
            "Import videos from recognized camera systems. This may take some time"
        );
    }

    @Override
    public void setTypicalParams(TypicalParams result) {
        result.group = CommandGroup.video;
        result.addPath("input", "Directory to find MP4 videos");
        result
            ._addEnum("op", "Operation",
                new Enum[][] {
                    ImportVideosOperationEnum.values(),
                })
            .setOptional(ImportVideosOperationEnum.load);
        result.addBoolean("usesubdirs", "Whether to enter subdirectories", true);

        //command view
        result.inlineParams
            .add("input")
            .add("op");
    }

    enum ImportVideosOperationEnum {
        load, list,
    }

    /**
     * Parsed parameter holder; parentDir stays null until loadInputParams resolves it.
     */
    public static class importvideos_params {
        String input;
        ImportVideosOperationEnum op;
        boolean useSubDirs;
        ListVideoFormatEnum listFormat;
        File parentDir = null;
    }

    @Override
    protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {
        importvideos_params inputparams = loadInputParams(context.getEngine(), params);

        long startTime = System.currentTimeMillis();
        // This returns false for both "no files found" and the list operation, so in those cases
        // no duration is reported and no reload is flagged.
        boolean didImport = doExec(context.getCurrentProject(), context.uiService, context.getCallback().getFeedback(), inputparams);
        if(didImport) {
            //tell the user
            long duration = System.currentTimeMillis() - startTime;
            // Integer division gives whole seconds, so 1999 ms is reported as 1.
            context.getCallback().getFeedback().test("Done in " + (duration / 1000L));

            //refresh list
            context.setFlag_ReloadFiles();
        }
        return null;
    }

    private importvideos_params loadInputParams(GCFReaderApplication engine, JSONObjectFacade params) throws Exception {
        importvideos_params inputparams = new importvideos_params();
        inputparams.input = params.getString("input");
        // An explicit input path wins; without one, the debug override directory is used when
        // enabled.
        if(inputparams.input != null) {
            inputparams.parentDir = engine.getNewFileBuilder().newFile(inputparams.input);
        } else if(engine.config.debug.overrideImportVideos()) {
            inputparams.parentDir = engine.getNewFileBuilder().newFile(engine.config.debug.overrideImportVideosDir);
        }

        if(inputparams.parentDir == null) {
            // Reached when neither source produced a directory.
            throwException("You must enter a valid input");
        }

        inputparams.op = ImportVideosOperationEnum.valueOf(params.getString("op", ImportVideosOperationEnum.load.name()));
        inputparams.useSubDirs = params.getBoolean("usesubdirs", true);
        // The list format is fixed to JSON and is not read from params.
        inputparams.listFormat = ListVideoFormatEnum.JSON;
        return inputparams;
    }

    protected boolean doExec(GCFileManagerCurrentProject currentProject, GCFMScriptedCommandContextUIService uiService, Predicate<Object> feedback, importvideos_params inputparams)
        throws Exception {
        ArrayList<VideoImportFile> importFiles = new ArrayList<>();

        // Fills importFiles with every MP4 found, descending into subdirectories when usesubdirs
        // is true, which is the default.
        VideoImportFileUtils.loadMP4s(inputparams.parentDir,
            inputparams.useSubDirs, //operate on subdirs
            false, //convert mp4 to AVI?
            importFiles);

        if(importFiles.size() == 0) {
            feedback.test("No MP4 video count files found");
            return false;
        } else {
            // Only the first file's format is reported, even if the files are mixed.
            feedback.test("Found " + importFiles.size() + " video count files. First one has format '" + importFiles.get(0).fileType.name() + "'");

            //if custom op is 'list, then print everything then exit.'
            if(inputparams.op == ImportVideosOperationEnum.list) {
                // The listing is named after the first file's parent directory plus the lowercase
                // format, such as site4.json.
                File listFile = currentProject.getTempDir().getFile(
                    importFiles.get(0).getParentDirName()
                        + "." + inputparams.listFormat.name().toLowerCase()
                );
                inputparams.listFormat.print(importFiles, listFile);
                // The listing File itself is passed to feedback, not a message.
                feedback.test(listFile);
                return false;
            }

            // The estimate assumes 5 seconds per file, rounded down to whole minutes plus one. For
            // example, 30 files give 150 s, which is 2 + 1 = 3 minutes.
            double secondsToComplete = (5 * importFiles.size());
            feedback.test("Estimated time to complete: " + (1 + (int) (secondsToComplete / 60)) + " minutes");

            int index = 0;
            // Maps camera ID to station ID. The index grows only for a new ID, so cameras A, B, A
            // get cam1, cam2, cam1.
            HashMap<String, String> serials_stationIDs = new HashMap<String, String>();
            for(VideoImportFile vif : importFiles) {
                String stationID = null;
                if(serials_stationIDs.containsKey(vif.getCameraID()) == false) {
                    index++;
                    stationID = "cam" + index;
                    serials_stationIDs.put(vif.getCameraID(), stationID);
                } else {
                    stationID = serials_stationIDs.get(vif.getCameraID());
                }
                vif.stationID = stationID;
            }

            ArrayList<RawTrafficDataPlusFilename> gcFiles = new ArrayList<>();
            // HashMap iteration order is unspecified, so cameras may be imported and timelapsed in
            // any order; their station IDs were already fixed above.
            for(Map.Entry<String, String> s : serials_stationIDs.entrySet()) {
                gcFiles.add(toRawTrafficDataPlusFilename(s.getValue(), s.getKey()));
            }
            feedback.test("Importing " + gcFiles.size() + " camera references ...");
            uiService.createFileImportHelper().importGCData(gcFiles, false, false);

            feedback.test("Importing video files");
            for(VideoImportFile vif : importFiles) {
                // Videos are registered only after the camera references have been imported.
                currentProject.dbfile().registerVideoFile(vif.toVideoFile());
            }

            //create timelapse cmd
            for(Map.Entry<String, String> serial_station : serials_stationIDs.entrySet()) {
                feedback.test(
                    "Creating timelapse " + serial_station.getValue() + " " + serial_station.getKey() + " ..."
                );
                timelapse.doTimeLapseForCamera(serial_station.getValue(), serial_station.getKey(), currentProject, uiService.getFS());
            }
        }

        return true;
    }


    /**
     * Builds a header-only record for one camera. The station ID is taken from a timeless
     * filename, the facing direction is set to 0, and the serial is stored as the counter
     * identifier.
     */
    public RawTrafficDataPlusFilename toRawTrafficDataPlusFilename(String stationID, String serial) {
        RawTrafficDataFilename fileName = RawTrafficDataFilename.createTimeless(stationID, WKTimelessFileID.headeronly);

        RawTrafficData rtd = new RawTrafficData();
        rtd.header.S.SI.set(fileName.getStationID());
        CameraFacingDirections.setDirection(rtd.header.S, 0);
        CounterIdentifiers ci = new CounterIdentifiers(rtd.header.S);
        ci.setSerialNumbers(serial);

        return new RawTrafficDataPlusFilename(rtd, fileName);
    }

}
