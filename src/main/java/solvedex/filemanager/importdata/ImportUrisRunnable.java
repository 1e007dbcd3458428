/*
 * Downloads a list of addresses in order through the engine's browser and then imports what they
 * yield into one project. doDownloadFiles sorts each fetched address into a gcf file or a GeoJSON
 * station list. When a fetch reports an error it tries the KLUDGE_LOAD_TOUCHCOUNTER download, and
 * it records errors without stopping. doDownloadAndImportFiles then imports the files and stations
 * through ImportFilesRunnable with the same continue predicate and progress flag. run() does the
 * same and keeps the outcome in the result field.
 */
package solvedex.filemanager.importdata;

import solvedex.filemanager.GCFileManager;
import solvedex.gcfuri.browserimpl.GCFUriFile;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.protocol.GCFUriFileTypeEnum;
import solvedex.traffic.formats.RawTrafficDataStation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class ImportUrisRunnable implements Runnable {

    private final List<String> uris;
    private final GCFUriGetListener callback;
    private final GCFileManager parent;
    public final long projectID;
    private final Predicate<Object> userContinue;
    private final boolean updateProgress;

    public ImportUrisRunnable(GCFileManager p, long projectID, List<String> uris,
            GCFUriGetListener cb, Predicate<Object> userContinue, 
            boolean updateProgress) {
        this.uris = uris;
        this.projectID = projectID;
        this.callback = cb;
        this.parent = p;
        this.userContinue = userContinue;
        this.updateProgress = updateProgress;
    }

    @Override
    public void run() {
        result = doDownloadAndImportFiles();
    }

    /**
     * Written by run() only, and null until run() has finished.
     */
    ImportUrisRunnableResult result;

    public ImportUrisRunnableResult doDownloadAndImportFiles() {
        // This local shadows the field, so direct calls leave the field unchanged.
        final ImportUrisRunnableResult result = doDownloadFiles();
        if (result.listGcFiles.size() > 0) {
            ImportFilesRunnable importFiles;
            importFiles = ImportFilesRunnable.createFromFiles(parent, projectID, result.listGcFiles, null);
            importFiles.userContinue = this.userContinue;
            importFiles.doImportFiles(updateProgress);
        }
        // Null unless some address returned GeoJSON. The station import is a separate pass, with
        // its own summary and progress cycle.
        if(result.stations != null){
            ImportFilesRunnable importFiles;
            importFiles = ImportFilesRunnable.createFromStations(parent, projectID, result.stations);
            importFiles.userContinue = this.userContinue;
            importFiles.doImportFiles(updateProgress);
        }
        
        return result;
    }

    /**
     * Errors, files and stations build up across all addresses. userTerminated is set only by the
     * stop check that runs after an address.
     */
    public class ImportUrisRunnableResult {

        public final List<File> listGcFiles = new ArrayList<>();
        public final List<Exception> errors = new ArrayList<>();
        public List<RawTrafficDataStation> stations;
        public boolean userTerminated = false;
    }

    /**
     * Checks run in order and the first one that matches wins: success gives null, then an error
     * carried in the response, then a generic not-found message, then the server's own message.
     */
    public static Exception lookForException(GCFUriFile file) {
        if (file.success()) {
            return null;
        } else if (file.getResponseContainsError()) {
            return file.response.error;
        } else if (file.pageNotFound()) {
            return new Exception("No data found at this address");
        } else {
            return new Exception(file.getServerErrorMessage());
        }
    }

    public ImportUrisRunnableResult doDownloadFiles() {
        final ImportUrisRunnableResult result = new ImportUrisRunnableResult();
        
        int completed = 0;
        for (String gcf_uri_address : uris) {
            
            Exception e = null;
            
            try {
                // The trimmed address is the one used for logging, fetching, the fallback and both
                // continue checks.
                gcf_uri_address = gcf_uri_address.trim();
                parent.messageLog.info("Downloading", gcf_uri_address);
                // A stop here returns what was gathered so far but leaves userTerminated false,
                // unlike the check after each address.
                if (userContinue != null) {
                    boolean shouldContinue = userContinue.test(gcf_uri_address);
                    if (!shouldContinue) {
                        return result;
                    }
                }
                
                final GCFUriFile file = parent.engine.getBrowser().fetch(gcf_uri_address, callback);
                
                e = lookForException(file);
                if (e == null) {
                    if (file.getFileType() == GCFUriFileTypeEnum.gcf) {
                        
                        result.listGcFiles.add(file.response.getRawFile());
                        
                    }else if(file.getFileType() == GCFUriFileTypeEnum.geo){
                        final GeoJsonUrlScraper s = new GeoJsonUrlScraper(file.uri.object_type);
                        final ArrayList<String> someGcUris = new ArrayList<>();
                        // The stations are assigned, not appended, so when several addresses
                        // return GeoJSON only the last one's stations are kept. Addresses found
                        // inside that GeoJSON go into someGcUris and are not fetched.
                        result.stations = s.parse(file.response.getRawFile(), someGcUris);
                    }
                }
                
                // A file from the fallback clears the error, so the address counts as downloaded.
                if (e != null) {
                    // fall back to the touch-counter download when the direct fetch failed
                    KLUDGE_LOAD_TOUCHCOUNTER kludge 
                            = new KLUDGE_LOAD_TOUCHCOUNTER();
                    
                    final File f = kludge.download(gcf_uri_address, parent);
                    if (f != null) {
                        e = null;
                        result.listGcFiles.add(f);
                    }
                }
                completed++;
            } catch (Exception ex) {
                // An exception from fetching, scraping or the fallback is recorded like a fetch
                // error, and nothing is added for that address.
                e = ex;
            }
            
            // Each error is both kept and logged as severe, and the loop then goes on to the next
            // address.
            if (e != null) {
                result.errors.add(e);
                parent.messageLog.severe(e);
            }
            
            if (userContinue != null) {
                boolean shouldContinue = userContinue.test(gcf_uri_address);
                if (!shouldContinue) {
                    result.userTerminated = true;
                    return result;
                }
            }
        }
        return result;
    }
}
