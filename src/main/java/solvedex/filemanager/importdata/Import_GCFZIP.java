/*
 * Imports a zip of GCF files by unpacking it into a folder named after the zip and passing the
 * extracted files to an inner Import_GCF batch.
 */
package solvedex.filemanager.importdata;

import com.vaultagemedia.io.UnzipperFactory;

import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.gcfreader.ImportFileResult;

import java.io.File;
import java.util.List;
import java.util.function.Predicate;

public class Import_GCFZIP extends Import_AbstractHelper {

    final Import_GCF importOne = new Import_GCF();
    
    /**
     * The inner importer needs its own gcfm, so init is forwarded to it.
     */
    @Override
    protected void init(GCFileManager app) {
        super.init(app);
        importOne.init(app);
    }
    
    @Override
    public ImportFileResult[] importFile(GCFileManagerCurrentProject proj, File zip, Predicate<Object> userContinue) throws Exception {
        // unzip
        int pos = zip.getName().lastIndexOf('.');
        // For data.zip, pos is 4 and the folder is data, placed beside the zip.
        String nameNoExt = zip.getName().substring(0, pos);
        File toDir = new File(zip.getParentFile(), nameNoExt);
        // The result of mkdir is ignored, so an existing folder is reused.
        toDir.mkdir();
        List<File> files = UnzipperFactory.zip.unzipTo(zip, toDir);
        return importOne.importFiles(proj, files, userContinue, null);
    }
}
