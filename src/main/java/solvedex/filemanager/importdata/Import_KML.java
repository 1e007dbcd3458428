/*
 * Imports stations from a KML file, or from a KMZ archive by first unpacking it beside itself and
 * taking the first entry whose name ends in kml. A converter loaded by name turns the KML into
 * headers, and _importHeaders adds them with overwrite on.
 */
package solvedex.filemanager.importdata;

import com.vaultagemedia.io.UnzipperFactory;

import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.gcfreader.ImportFileResult;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.io.File;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

public class Import_KML extends Import_AbstractHelper {

    @Override
    public ImportFileResult[] importFile(GCFileManagerCurrentProject proj, File file, Predicate<Object> userContinue) throws Exception {
        
        // The check is case-insensitive, so a name ending in .KMZ is also unpacked.
        if(file.getName().toLowerCase().endsWith("kmz")) {
            file = unzip(file);
        }


        Function<File, Iterable<RawTrafficDataHeader>> converter = (Function<File, Iterable<RawTrafficDataHeader> >)(Class.forName("solvedex.gcconvert.KMLToStationConverter")).getConstructor().newInstance();
        Iterable<RawTrafficDataHeader> headers = converter.apply(file);
        return _importHeaders(proj, headers, true);
    }

    /**
     * Extracts into the archive's own folder and returns null when no extracted name ends in kml.
     */
    private File unzip(File kmz) throws Exception {
        List<File> files = UnzipperFactory.zip.unzipTo(kmz, kmz.getParentFile());
        for(File f:files) {
            if(f.getName().toLowerCase().endsWith("kml")) {
                return f;
            }
        }
        return null;
    }
    
}
