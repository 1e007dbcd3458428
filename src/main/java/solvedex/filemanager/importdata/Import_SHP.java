/*
 * Imports stations from a shapefile: a converter loaded by name at run time yields station
 * headers, and _importHeaders adds them to the project with overwrite on and progress reporting.
 */
package solvedex.filemanager.importdata;

import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.gcfreader.ImportFileResult;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.io.File;
import java.util.function.Function;
import java.util.function.Predicate;

public class Import_SHP extends Import_AbstractHelper {
    
        @Override
        public ImportFileResult[] importFile(GCFileManagerCurrentProject proj, File file, Predicate<Object> userContinue) throws Exception {

            // The Iterable from the converter is walked twice, once to count and once to import.
            Function<File, Iterable<RawTrafficDataHeader>> converter = (Function<File, Iterable<RawTrafficDataHeader>>) (Class.forName("solvedex.gcconvert.SHPToStationConverter")).newInstance();
            Iterable<RawTrafficDataHeader> headers = converter.apply(file);
            return _importHeaders(proj, headers, true);
        }
    
}
