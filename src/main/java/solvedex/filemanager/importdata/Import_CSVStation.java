/*
 * Imports station definitions from a CSV file: a converter loaded by name yields headers, and
 * _importHeaders adds them to the project, overwriting existing entries and reporting progress.
 */
package solvedex.filemanager.importdata;

import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.gcfreader.ImportFileResult;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.io.File;
import java.util.function.Function;
import java.util.function.Predicate;

public class Import_CSVStation extends Import_AbstractHelper {

    @Override
    public ImportFileResult[] importFile(GCFileManagerCurrentProject proj, File file, Predicate<Object> userContinue) throws Exception {

        // _importHeaders walks the returned Iterable twice, once to count and once to import.
        Function<File, Iterable<RawTrafficDataHeader>> converter = (Function<File, Iterable<RawTrafficDataHeader>>) (Class.forName("solvedex.gcconvert.CSVToStationConverter")).newInstance();
        Iterable<RawTrafficDataHeader> stations = converter.apply(file);
        return _importHeaders(proj, stations, true);
    }

}
