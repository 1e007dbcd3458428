/*
 * Imports one CSV file of counts: a converter class loaded by name at run time turns the file into
 * traffic data plus a file name, and the engine adds that to the project with the overwrite flag
 * set, giving a single result.
 */
package solvedex.filemanager.importdata;

import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.gcfreader.ImportFileResult;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;
import java.util.function.Function;
import java.util.function.Predicate;

public class Import_CSVCounts extends Import_AbstractHelper {

    @Override
    public ImportFileResult[] importFile(GCFileManagerCurrentProject proj, File file, Predicate<Object> userContinue) throws Exception {
        // Because the class is loaded by name, a missing converter shows up as an exception thrown
        // to the caller.
        Function<File, RawTrafficDataPlusFilename> decoder = (Function<File, RawTrafficDataPlusFilename>) (Class.forName("solvedex.gcconvert.CSVToVehicleConverter")).newInstance();
        RawTrafficDataPlusFilename data = decoder.apply(file);
        ImportFileResult result = app().importFile.toProject(proj.getID(), data.data, data.fileName, true);
        return new ImportFileResult[]{result};
    }
    
}
