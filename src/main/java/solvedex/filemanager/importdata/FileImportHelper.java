/*
 * Imports traffic data into the current project from local files and directories, single remote
 * addresses, and comma- or space-separated station ID lists. Remote addresses go through
 * ImportUrisRunnable, which downloads them and then hands the results to ImportFilesRunnable.
 * Local selections are grouped by format with CreateImportableFiles, and each importable group
 * goes to its own Import_AbstractHelper. The userContinue predicate given to the constructor is
 * passed to every download, progress listener and importer, so one predicate can stop all of them.
 * The converter factory is not held; it is loaded by class name on each request.
 */
package solvedex.filemanager.importdata;

import solvedex.SolveDexRawFileConverter;
import solvedex.SolveDexRawFileConverterFactory;
import solvedex.filemanager.GCFileManager;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.ImportFileResult;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.project.PsSingleProject;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;

public class FileImportHelper {
    
    private final GCFileManager gc;
    
    /**
     * Class.forName resolves this name at run time. If the class cannot be loaded,
     * newConverterFactory throws and getConverterVersion returns null.
     */
    static final String TrafficServerFileConverterFactoryClass = 
            "com.wellalin.solvedex.fileconverters.TrafficServerFileConverterFactory";
    
    public static SolveDexRawFileConverter createSolveDexRawFileConverter(String ID) throws Exception {
        // A new factory is built on each call, and the ID selects which converter it makes.
        return newConverterFactory().newConverter(ID);
    }
    
    /**
     * The factory class must have a public no-argument constructor and must implement
     * SolveDexRawFileConverterFactory, or this throws.
     */
    public static SolveDexRawFileConverterFactory newConverterFactory() throws Exception {
        return (SolveDexRawFileConverterFactory) Class.forName(TrafficServerFileConverterFactoryClass)
                .getConstructor().newInstance();
    }
    
    /**
     * Get the description of the converter factory.
     * @return the description, or null when the converter factory cannot be created.
     */
    public static String getConverterVersion() {
        try {
            // getInfo is called with null, and any exception, including a class that cannot be
            // loaded, becomes a null result.
            return newConverterFactory().getInfo(null).description;
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * Tries each format key in the order the factory gives them and returns the first new
     * converter whose canConvert accepts the file. Returns null when no converter accepts it.
     */
    public SolveDexRawFileConverter getConverter(File f) throws Exception {
        SolveDexRawFileConverterFactory factory = newConverterFactory();
        for (String formatKey: factory.getFormatKeys()) {
            SolveDexRawFileConverter converter = factory.newConverter(formatKey);
            if (converter.canConvert(f)) {
                return converter;
            }
        }
        return null;
    }
    
    
    private final GCFReaderApplication engine() {
        return gc.engine;
    }

    /**
     * Polled during downloads and imports, where a false answer stops the work early. The progress
     * listener tests it with a Double fraction, and the runnables test it with address or item
     * strings.
     */
    private Predicate<Object> userContinue;
    private final BiConsumer<Throwable,File> onError;

    public FileImportHelper(GCFileManager gcfm, Predicate<Object> userContinue) {
        gc = gcfm;
        this.userContinue = userContinue;
        // Multi-file format imports pass each failing file here, and it is reported through
        // gc.handleException together with that file.
        this.onError = new HandleError(this);
    }
    
    // <editor-fold defaultstate="collapsed" desc="class HandleError">
    static class HandleError implements BiConsumer<Throwable,File> {
        private final FileImportHelper parent;
        private HandleError(FileImportHelper helper) {
            parent = helper;
        }
        @Override
        public void accept(Throwable ex, File f) {
            parent.gc.handleException(ex, f);
        }
    }// </editor-fold>
    
    /**
     * Read at call time, so each import targets whichever project is current when the import
     * starts.
     */
    private long getProjectID() { return gc.getUIState().getCurrentProjectID(); }
    
    public List<File> importListOfStationIDs(String values, boolean refreshFileList) throws Exception {
        
        final String gcTraffic = engine().config.getGCTraffic().getFullURL();
        // Returns an empty list with no download when no traffic server URL is configured or the
        // input is null.
        if (gcTraffic == null) return new ArrayList<>();
        
        if (values == null) return new ArrayList<>();
        // Commas become spaces, so "12, 34,56" splits into "12", "34" and "56". Empty pieces left
        // by repeated spaces are skipped below.
        values = values.replace(',', ' ').trim();
        String[] stationIDs = RawFmtUtils.split(values,' ');
        
        List<String> uris = new ArrayList<>();
        StringBuilder url;
        
        for (String stationID : stationIDs) {
            if (stationID.length() > 0) {
                // For a base B and ID 12 this builds B/station/12.
                url = new StringBuilder(gcTraffic);
                url.append("/station/");
                url.append(stationID);
                uris.add(url.toString());
            }
        }
        return importGCFUris(uris, refreshFileList);
    }
    
    // <editor-fold defaultstate="collapsed" desc="class IsAListOfStationIDs">
    public static class IsAListOfStationIDs implements Predicate<String> {

        /**
         * Counts commas only, so separators that are spaces alone never reach the threshold.
         */
        private int countItems(String gcf_uri_address) {
            int count = 0;
            for (int i = 0; i < gcf_uri_address.length(); i++) {
                if (gcf_uri_address.charAt(i) == ',') {
                    count++;
                }
            }
            return count;
        }

        @Override
        public boolean test(String gcf_uri_address) {
            // More than three commas, which means at least five comma-separated items, marks the
            // input as a station list. "1,2,3,4" has three commas and is fetched as a single
            // address.
            return countItems(gcf_uri_address) > 3;
        }
    }// </editor-fold>
    private final Predicate<String> isAListOfStationIDs = new IsAListOfStationIDs();
    
    public List<File> importOneGCFUri(String gcf_uri_address, boolean refreshFileList) throws Exception {
        // This branch reloads the file list whatever refreshFileList says.
        if (isAListOfStationIDs.test(gcf_uri_address)) {
            return importListOfStationIDs(gcf_uri_address, true);
        }
        List<String> uris = new ArrayList<>();
        uris.add(gcf_uri_address);
        return importGCFUris(uris, refreshFileList);
    }

    public List<File> importGCFUris(List<String> uris, boolean refreshFileList) throws Exception {
        
        // An empty list returns at once without contacting the server.
        if (uris.size() == 0) return new ArrayList<>();
        
        final GCFUriGetListener callback = new GCUriListenerImpl(userContinue);
        
        ImportUrisRunnable importUri = new ImportUrisRunnable(gc, getProjectID(), uris, callback, userContinue, true);
        
        ImportUrisRunnable.ImportUrisRunnableResult result = importUri.doDownloadAndImportFiles();
        
        // Only the first error is thrown. Anything already imported stays imported, and the file
        // list is not reloaded in this case.
        if (result.errors.size() > 0) {
            throw result.errors.get(0);
        }
        if (refreshFileList) {
            gc.reloadFiles(true, false);
        }
        // Returns the downloaded gcf files only. Stations built from GeoJSON are imported but are
        // not part of this list.
        return result.listGcFiles;
    }
    
    // <editor-fold defaultstate="collapsed" desc="class GCUriListenerImpl">
    static class GCUriListenerImpl implements GCFUriGetListener {
        final Predicate<Object> callback;
        GCUriListenerImpl(Predicate<Object> cb) {
            callback = cb;
        }

        @Override
        public void onStart(int levels) {
        }

        @Override
        public boolean onProgress(int levelID, double fraction) {
            if (callback != null) {
                // The fraction is boxed and passed to the predicate, and the predicate's answer
                // becomes the listener's return value.
                boolean result = callback.test(fraction);
                return result;
            }
            // Without a predicate, progress reports always answer true.
            return true;
        }
    }// </editor-fold>

    public ImportFileResult importJPG(File f, RawTrafficDataHeader header, 
            PsSingleProject toProj, File tempDir) throws Exception {
        // JPG import uses its own helper with a header and a temporary directory, outside the
        // format grouping that importSelected uses.
        Import_JPG importer = new Import_JPG();
        importer.init(gc);
        return importer.importFile(toProj, f, userContinue, header, tempDir);
    }

    // <editor-fold defaultstate="collapsed" desc="class CreateImportableFiles">
    public static class CreateImportableFiles implements Function<Iterable<File>, ImportableFiles> {

        @Override
        public ImportableFiles apply(Iterable<File> _listFiles) {
            // Null input gives an empty set. A directory is expanded one level: only its direct
            // regular-file children are added, and nested directories are skipped. Every other
            // path, including one that does not exist, is added as it is for ImportableFiles to
            // classify.
            ImportableFiles files = new ImportableFiles();
            if (_listFiles == null) {
                return files;
            }

            for (File item : _listFiles) {
                if (item.isDirectory() && item.exists()) {
                    for (File child : item.listFiles()) {
                        if (child.isFile()) {
                            files.addFile(child);
                        }
                    }
                }else{
                    files.addFile(item);
                }
            }
            return files;
        }
    }// </editor-fold>
    
    public final Function<Iterable<File>,ImportableFiles> createImportableFiles = 
            new CreateImportableFiles();
    
    /**
     * Groups the selection by format and runs a helper for each format marked canImport,
     * collecting non-null results into importSuccesses. An exception from one format stops the
     * formats after it and is reported under "importExec". The reload still runs if any success
     * was recorded before the failure.
     */
    public ImportableFiles importSelected(Iterable<File> _listFiles) {
        ImportFileResult[] importSuccess;
       
        ImportableFiles files = createImportableFiles.apply(_listFiles);
        
        // The null check comes after apply, so a null selection still returns the empty set that
        // apply built.
        if (_listFiles == null) {
            return files;
        }
        
        try {
            for( Map.Entry<SupportedImportFormat, List<File>> entry : files){
                if(entry.getKey().canImport){
                    
                    importSuccess = importExec(entry);
                    
                    for(int i=0;i<importSuccess.length;i++){
                        if(importSuccess[i] != null){
                            files.importSuccesses.add(importSuccess[i]);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            gc.handleException(ex, "importExec");
        }
        
        // The file list is reloaded only when at least one import succeeded. A reload failure is
        // reported and is not thrown.
        if (files.importSuccesses.size() > 0) {
            try {
                gc.reloadFiles(true, false);
            } catch (Exception ex) {
                gc.handleException(ex, "Reload files");
            }
        }
        
        return files;
    }
    
    /**
     * Decodes the whole text file into memory and then imports it on the calling thread. Decode
     * errors propagate to the caller.
     */
    public void importGCData(File gcFile) throws Exception {
        RawTrafficData data = RawTrafficDataFileTXTDecoder.loadFromFile(gcFile, true);
        RawTrafficDataPlusFilename rtpfn = new RawTrafficDataPlusFilename(data, gcFile);
        importGCData(rtpfn);
    }
    public void importGCData(RawTrafficDataPlusFilename gcFile) {
        List<RawTrafficDataPlusFilename> gcFiles = new ArrayList<>();
        gcFiles.add(gcFile);
        ImportFilesRunnable importRunnable 
            = ImportFilesRunnable.createFromLoadedFiles(gc, getProjectID(), gcFiles, new ReloadFiles(gc, false));
        importRunnable.run();
    }
    
    /**
     * An empty list returns before any logging or reload. With useThread the import runs on a new
     * thread and this method returns at once, and onComplete stays null when reloadAfterLoad is
     * false.
     */
    public void importGCData(List<RawTrafficDataPlusFilename> gcFiles, boolean useThread, boolean reloadAfterLoad) {
        if (gcFiles.size() == 0) return;
        final Runnable onComplete = (reloadAfterLoad) ? new ReloadFiles(gc, false) : null;
        ImportFilesRunnable importRunnable 
            = ImportFilesRunnable.createFromLoadedFiles(gc, getProjectID(), gcFiles, onComplete);
        if (useThread) {
            final Thread t = new Thread(importRunnable);
            t.start();
        } else {
            importRunnable.run();
        }
    }
    
    /**
     * Makes a new helper for each format entry and imports into gc.getCurrentProject(), not into
     * the project chosen by ID, with onError receiving failures for individual files.
     */
    private ImportFileResult[] importExec(Map.Entry<SupportedImportFormat, List<File>> entry) throws Exception {
        
        Import_AbstractHelper importer = entry.getKey().newHelper();
        importer.init(gc);
        return importer.importFiles(gc.getCurrentProject(), entry.getValue(), userContinue, onError);
    }
    
    /**
     * Imports a single file with a helper the caller supplies. Unlike the grouped path, no onError
     * handler is passed.
     */
    public ImportFileResult[] importExec(Import_AbstractHelper importer,  File f) throws Exception {
        importer.init(gc);
        return importer.importFile(gc.getCurrentProject(),f,userContinue);
    }

    // <editor-fold defaultstate="collapsed" desc="class ReloadFiles">
    static class ReloadFiles implements Runnable {

        private final GCFileManager parent;
        private final boolean selectPrev;

        private ReloadFiles(GCFileManager manager, boolean selectPrevious) {
            this.parent = manager;
            this.selectPrev = selectPrevious;
        }

        @Override
        public void run() {
            try {
                // run() cannot throw checked exceptions, so reload failures go to
                // controller_Main.handleError instead.
                parent.reloadFiles(true, selectPrev);
            } catch (Exception ex) {
                parent.controller_Main.handleError(ex, "Reload files");
            }
        }
    }// </editor-fold>
    
}
