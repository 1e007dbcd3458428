/*
 * Imports geotagged JPEG images. getCoordinate reads a time-stamped coordinate from an image
 * through a converter loaded by name, and falls back to an empty coordinate when the class cannot
 * be loaded. An import converts the image with the jpeg raw converter into a text file in a temp
 * folder and loads that file back as traffic data. It then copies station ID, SG and SL from a
 * given header when one is passed, adds the data to the project without overwrite, and records the
 * image against the station in the project's scenes.
 */
package solvedex.filemanager.importdata;

import solvedex.SolveDexRawFileConverter;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.gcfreader.ImportFileResult;
import solvedex.project.PsSingleProject;
import solvedex.traffic.formats.LatLongCoordinateInTime;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.io.File;
import java.util.function.Function;
import java.util.function.Predicate;

public class Import_JPG extends Import_AbstractHelper {
 
    public static LatLongCoordinateInTime getCoordinate(File imgFile) {
        Function<File, LatLongCoordinateInTime> converter = null;
        try {
            // Any failure to load or build the converter returns a blank coordinate instead of
            // throwing; errors from apply itself still propagate.
            converter = (Function<File, LatLongCoordinateInTime>) (Class.forName("com.wellalin.solvedex.fileconverters.JPEGConverter$JPEGLatLongCoordinateConverter")).getConstructor().newInstance();
        } catch (Exception e) {
            return new LatLongCoordinateInTime();
        }
       return converter.apply(imgFile);
    }

    
    @Override
    public ImportFileResult[] importFile(GCFileManagerCurrentProject proj, File imgFile, Predicate<Object> userContinue) throws Exception {
        // The project's temp folder receives the converted file; no header is passed, so the
        // station fields produced from the image are kept.
        ImportFileResult result = importFile(proj.getPs(), imgFile, userContinue, null, proj.getTempDir().get()); // use this temp dir for image files
        return new ImportFileResult[]{result};
    }

    public ImportFileResult importFile(PsSingleProject proj, File imgFile, Predicate<Object> userContinue, RawTrafficDataHeader header, File tempDir) throws Exception {
        SolveDexRawFileConverter decoder = FileImportHelper.createSolveDexRawFileConverter("jpeg");
        // convert returns a file name relative to tempDir, which is used both to locate the raw
        // file and to build its parsed name.
        String fileName = decoder.convert(imgFile, tempDir, decoder.createOptions(), userContinue);
        File rawFile = new File(tempDir, fileName);
        
        RawTrafficDataFilename fn = new RawTrafficDataFilename(fileName);
        RawTrafficData data = RawTrafficDataFileTXTDecoder.loadFromFile(rawFile, true);

        // Each header field is copied only when set, so unset fields keep what the image produced.
        // The station ID is written to both the file name and the data header so that they match.
        if (header != null) {
            if (header.S.SI.isSet()) {
                fn.setStationID(header.S.SI.getValue());
                data.header.S.SI.set(header.S.SI.getValue());
            }
            if (header.S.SG.isSet()) {
                data.header.S.SG.copyFrom(header.S.SG);
            }
            
            if (header.S.SL.all().size()>0) {
                data.header.S.SL.copyFrom(header.S.SL);
            }
        }

        // Overwrite is false here, unlike the CSV counts import.
        ImportFileResult ifr = app().importFile.toProject(proj.info().getGCProjectID(), data, fn, false);        
        
        String cameraID = null;
        // The station ID is read after the header merge, so an ID supplied by the header is the
        // one used; the camera ID passed is null.
        proj.scenes().appendImageFile(data.header.S.SI.getValue(), cameraID, data.header.F.FD, imgFile);
        return ifr;
    }
}
