/*
 * Base for the per-format importers. A subclass supplies importFile for one file, and the shared
 * importFiles loop feeds it each file of a list, asks userContinue before each one and gathers the
 * non-null results into one array. Two helpers, _importHeaders and _importStations, push parsed
 * headers or stations into a project one at a time through the engine returned by app(), report
 * the fraction done to the main controller's progress predicate and clear progress afterwards.
 * init must run before any import, because app() and the progress calls read gcfm.
 */
package solvedex.filemanager.importdata;

import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.ImportFileResult;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataStation;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

public abstract class Import_AbstractHelper {

    /**
     * Set by init and read by every import path, so it is null until init runs.
     */
    protected GCFileManager gcfm;
    
    
    protected void init(GCFileManager app) {
        gcfm = app;
    }
    
    
    /**
     * Returns one result per header in iteration order. If the progress predicate returns false
     * the loop stops and the remaining slots stay null; an exception also ends the loop early and
     * keeps the earlier results.
     */
    protected ImportFileResult[] _importHeaders(GCFileManagerCurrentProject proj,
                                      Iterable<RawTrafficDataHeader> headers, 
                                      boolean overwriteIfExists) 
    {
        if(headers==null) {
            return new ImportFileResult[0];
        }
        
        // An Iterable has no size, so the headers are walked once to count them; the Iterable must
        // yield the same items on the second pass that imports them.
        int count = 0;
        for(RawTrafficDataHeader header : headers) {
            count++;
        }
        
        ImportFileResult[] result = new ImportFileResult[count];
        int successes = 0;
        try {
            boolean keepGoing = true;
            for(RawTrafficDataHeader header : headers) {
                result[successes] = app().importFile.importBlankHeaderToProject(proj.getID(), header, overwriteIfExists);
                successes++;
                // Progress is the fraction done: with 4 headers this passes 0.25 after the first
                // import and 1.0 after the last.
                keepGoing = gcfm.controller_Main.getProgress().test((double)successes/(double)count);
                if(!keepGoing) {
                    break;
                }
            }
        } catch (Exception ex) {
            gcfm.debug(ex);
        }
        // Runs whether the loop finished, was stopped or threw, and resets progress to -1.
        gcfm.setProgress(-1);
        return result;
    }
    
    /**
     * Works like _importHeaders, but the Collection's size gives the array length directly, so
     * there is no counting pass.
     */
    protected ImportFileResult[] _importStations(GCFileManagerCurrentProject proj,
                                      Collection<RawTrafficDataStation> stations, 
                                      boolean overwriteIfExists) 
    {
        if(stations==null) {
            return new ImportFileResult[0];
        }
        
        ImportFileResult[] result = new ImportFileResult[stations.size()];
        int successes = 0;
        try {
            boolean keepGoing;
            for(RawTrafficDataStation station : stations) {
                result[successes] = app().importFile.importBlankStationToProject(proj.getID(), station, overwriteIfExists);
                successes++;
                keepGoing = gcfm.controller_Main.getProgress().test((double)successes/(double)stations.size());
                if(!keepGoing) {
                    break;
                }
            }
        } catch (Exception ex) {
            gcfm.debug(ex);
        }
        gcfm.setProgress(-1);
        return result;
    }

    
    /**
     * Engine that carries out the actual project imports for every subclass.
     */
    protected GCFReaderApplication app() {
        return gcfm.engine;
    }

    /**
     * Import a single file into the project.
     * @param proj
     * @param file file to import
     * @param userContinue
     * @return
     * @throws Exception 
     */
    public abstract ImportFileResult[] importFile(GCFileManagerCurrentProject proj, File file, Predicate<Object> userContinue) throws Exception;
    
    
    /**
     * Import multiple files. The default implementation just calls importFile() for each file.
     * Threaded importers, like GCF/GCFZIP, override this so that all files get imported in a single batch run.
     * @param proj
     * @param files
     * @param userContinue
     * @param onError
     * @return 
     */
    public ImportFileResult[] importFiles(GCFileManagerCurrentProject proj, List<File> files, Predicate<Object> userContinue, BiConsumer<Throwable,File> onError) {
        // Files are visited in list order. A false from userContinue, given the file name, stops
        // the whole batch, while an exception from one file goes to onError and the loop moves on
        // to the next file.
        if(files.size()==0) {
            return new ImportFileResult[0];
        }

        List<ImportFileResult> fileresults = new ArrayList();
        for(File f : files) {
            try {
                if(userContinue.test(f.getName())) {
                    ImportFileResult[] successes = importFile(proj, f, userContinue);
                    // Subclasses may return null, or arrays with null slots such as a stopped
                    // _importHeaders leaves, so both are filtered out here.
                    if(successes!=null) {
                        for(ImportFileResult r : successes) {
                            if(r!=null) {
                                fileresults.add(r);
                            }
                        }
                    }
                } else {
                    break;
                }
            } catch (Exception ex) {
                onError.accept(ex, f);
            }
        }
        ImportFileResult[] result = new ImportFileResult[fileresults.size()];
        fileresults.toArray(result);
        return result;
    }
    

    
    
}
