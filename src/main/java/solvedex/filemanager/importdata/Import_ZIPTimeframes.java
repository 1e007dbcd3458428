/*
 * Imports timeframes from a zip: it unpacks into a new project temp folder, reads timeframes from
 * the files, and for each one updates the matching project timeframe or adds it when no update
 * happened.
 */
package solvedex.filemanager.importdata;

import com.vaultagemedia.io.Zipper;

import solvedex.domod.TimeframeIO;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.gcfreader.ImportFileResult;
import solvedex.traffic.formats.Timeframe;

import java.io.File;
import java.util.List;
import java.util.function.Predicate;

public class Import_ZIPTimeframes extends Import_AbstractHelper {

    @Override
    public ImportFileResult[] importFile(GCFileManagerCurrentProject proj, File f, Predicate<Object> userContinue) throws Exception {

        File dir = proj.getTempDir().newDir();
        List<File> files = Zipper.unzipTo(f, dir);
        List<Timeframe> timeFrames = TimeframeIO.fromFiles(files);
        
        // update existing timeframes, add new ones
        for(Timeframe tf : timeFrames) {
            boolean didUpdate = proj.getPs().timeframes().updateTimeframe(tf);
            if(!didUpdate) {
                proj.getPs().timeframes().addTimeframe(tf);
            }
            
        }
        
        
        // Returns null; importFiles skips null, so these imports add nothing to the batch results.
        return null;
    }
    
}
