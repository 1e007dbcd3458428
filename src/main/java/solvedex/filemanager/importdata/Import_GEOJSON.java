/*
 * Imports GeoJSON files in two stages. First each file is scraped for stations and for referenced
 * GC URIs into shared lists; a file that throws is reported to onError, when one is given, and
 * skipped. The stations then go into the project through _importStations with overwrite on, and if
 * any URIs were found an ImportUrisRunnable downloads and imports them. Only the station results
 * are returned, so the URI downloads add nothing to the array.
 */
package solvedex.filemanager.importdata;

import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.gcfreader.ImportFileResult;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.traffic.formats.RawTrafficDataStation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

public class Import_GEOJSON extends Import_AbstractHelper {

    @Override
    public ImportFileResult[] importFile(GCFileManagerCurrentProject proj, File f, Predicate<Object> userContinue) throws Exception {
        List<File> files = new ArrayList<>();
        files.add(f);
        return importFiles(proj, files, userContinue, null);
    }

    @Override
    public ImportFileResult[] importFiles(GCFileManagerCurrentProject proj, List<File> files, Predicate<Object> userContinue, BiConsumer<Throwable, File> onError) {
        // scrape site info
        ArrayList<String> allGcUris = new ArrayList<>();
        ArrayList<RawTrafficDataStation> allStations = new ArrayList<>();
        for (File f : files) {
            try {
                // Both lists build up across all files, so stations and URIs from every file are
                // imported together in one pass.
                getStationInfo(f, allStations, allGcUris);
            } catch (Throwable t) {
                if (onError != null) {
                    onError.accept(t, f);
                }
            }
        }

        // Stations are imported before any URI download starts.
        ImportFileResult[] result = _importStations(proj, allStations, true);
        int otherResults = 0;
        if (allGcUris.size() > 0) {
            // download and import the GC URIs referenced by the GeoJSON
            GCFUriGetListener callback = new FileImportHelper.GCUriListenerImpl(userContinue);
            ImportUrisRunnable importThread = new ImportUrisRunnable(gcfm, proj.getID(), allGcUris, callback, userContinue, true);
            importThread.doDownloadAndImportFiles();
            otherResults += allGcUris.size();
        }
        return result;
    }

    /**
     * Appends the scraped stations to targetStations; someGcUris is handed to the scraper, and
     * that is the only place allGcUris gets filled.
     */
    private void getStationInfo(File f, List<RawTrafficDataStation> targetStations, List<String> someGcUris) throws Exception {
        GeoJsonUrlScraper scraper = new GeoJsonUrlScraper(null);
        Iterable<RawTrafficDataStation> _stations = scraper.parse(f, someGcUris);
        for (RawTrafficDataStation s : _stations) {
            targetStations.add(s);
        }
    }

}
