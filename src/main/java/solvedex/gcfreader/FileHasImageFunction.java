/*
 * Finds the local image file that belongs to a traffic data file. An ImageFileHelper derives an
 * image filename from the header; that name is looked up first in the project's images directory
 * and then in the application's images repository. Returns null when no name is derived or no
 * existing file is found.
 */
package solvedex.gcfreader;

import solvedex.domod.ImageFileHelper;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;
import java.util.function.Function;

public class FileHasImageFunction implements Function<RawTrafficDataPlusFilename, File> {

    private final GCFReaderApplication engine;
    private Function<RawTrafficDataHeader, String> testIsImageFilename;
    private final File projectImagesDir;

    public FileHasImageFunction(GCFReaderApplication engine, KeyProjectFiles kpf) {
        this.engine = engine;
        // Without key project files, only the repository is searched.
        this.projectImagesDir = kpf!=null ? kpf.getImagesDir() : null;
        this.testIsImageFilename = new ImageFileHelper();
    }

    @Override
    public File apply(RawTrafficDataPlusFilename f) {
        if (f==null)
            return null;
        return getFromRepository(f.header());
    }

    public File getFromRepository(RawTrafficDataHeader header) {
        if (testIsImageFilename==null)
            return null;
        String filename = testIsImageFilename.apply(header);
        if (filename == null)
            return null;
        if (projectImagesDir != null) {
            // search project directory
            File imgP = new File(projectImagesDir, filename);
            if (imgP.exists()) {
                return imgP;
            }
        }
        // The path produced by the repository's byfilename mapping is returned only when it is
        // non-null and exists on disk.
        File imgR = engine.config.getImagesRepository().byfilename.toLocalFile(filename);
        if (imgR == null) {
            return null;
        } else if (!imgR.exists()) {
            return null;
        }
        return imgR;
    }



}
