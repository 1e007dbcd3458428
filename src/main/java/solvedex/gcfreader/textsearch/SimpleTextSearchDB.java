/*
 * Answers text searches from the per-character JSON index and, when project count data is given,
 * from the station IDs in that data. apply matches index words that start with the query and adds
 * station IDs that contain it. The reindex methods rebuild the index files that apply reads.
 */
package solvedex.gcfreader.textsearch;

import solvedex.domod.SolveDexProject;
import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.gcfreader.SimpleMapWriter;
import solvedex.project.PsProjectCountData;
import solvedex.project.PsSingleProject;
import solvedex.project.RawTrafficDataHeaderReceiver;
import solvedex.traffic.formats.RawTrafficDataFilename;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;

/**
 * Searches for any site with the presence of the target word
 */
public class SimpleTextSearchDB implements Function<String, Collection<WordInFile>> {

    private final File jsonDir;
    private PsProjectCountData projectForStationID;

    public SimpleTextSearchDB(final File dir, final PsProjectCountData projectForStationID) {
        this.jsonDir = dir;
        this.projectForStationID = projectForStationID;
    }

    @Override
    public Collection<WordInFile> apply(String text) {

        HashMap<String, WordInFile> result = new HashMap<>();
        if (text == null) {
            return result.values();
        }
        // Queries are trimmed and upper-cased to match the stored words; a query shorter than two
        // characters returns an empty result.
        text = text.trim().toUpperCase();
        if (text.length() < 2) {
            return result.values();
        }
        List<WordInFile> words = null;
        // Load the words sharing the first character of the text
        try {
            words = SimpleSearchTermReader.loadStartingWith(jsonDir, text.charAt(0));
        } catch (Exception e) {
            words = new ArrayList<>();
        }
        for (final WordInFile w : words) {
            // This is a prefix match: "MAI" finds both MAIN and MAIDEN, since words sharing a
            // first character live in the same file, M.json.
            if (w.word_upper.startsWith(text)) {
                result.put(w.word_upper, w);
            }
        }
        if (this.projectForStationID != null) {
            // Every call scans all raw count metadata through the receiver and adds each file
            // whose station ID contains the query anywhere.
            SearchStationIDInFilenames stationIDContains = new SearchStationIDInFilenames(text, projectForStationID);
            Collection<RawTrafficDataFilename> filesWithThisID = stationIDContains.apply(text);
            for (final RawTrafficDataFilename rtdfn : filesWithThisID) {
                final WordInFile wif = new WordInFile(rtdfn.getStationID());
                // A station ID that is already present, from the index or from an earlier file, is
                // skipped, so only its first matching file is listed as the source.
                if (!result.containsKey(wif.word_upper)) {
                    wif.addFilename(rtdfn.toString());
                    result.put(wif.word_upper, wif);
                }
            }
        }
        return result.values();
    }

    /**
     * Gathers the metadata of every raw count file, then rewrites all index files from it.
     */
    public void reIndexAllFiles(final PsProjectCountData psC) throws Exception {
        SimpleMapWriter.ReceiveAllData receiver = new SimpleMapWriter.ReceiveAllData();
        psC.iterateRawCountMetaData(receiver);
        SimpleSearchTermWriter w = new SimpleSearchTermWriter(jsonDir);
        w.importFiles(receiver.getAllPoints());
    }

    /**
     * Rewrites the index from project info alone, replacing the per-character files that
     * reIndexAllFiles wrote.
     */
    public void reindexAllProjects(final List<PsSingleProject> projects) throws Exception {
        ArrayList<SolveDexProject> countProjects = new ArrayList<>();
        SimpleSearchTermWriter w = new SimpleSearchTermWriter(jsonDir);
        for (final PsSingleProject p : projects) {
            countProjects.add(p.info());
        }
        w.importProjects(countProjects);
    }

    // STATION ID
    static class SearchStationIDInFilenames implements Function<String, Collection<RawTrafficDataFilename>>, RawTrafficDataHeaderReceiver {

        private final PsProjectCountData psC;
        private final java.util.ArrayList<RawTrafficDataFilename> result = new ArrayList<>();
        private final String stationIDUpperContainsText;

        /**
         * Upper-cases the text once so that receive can compare it with each upper-cased station
         * ID.
         */
        private SearchStationIDInFilenames(final String stationIDContainsText, final PsProjectCountData psC) {
            this.stationIDUpperContainsText = stationIDContainsText.toUpperCase();
            this.psC = psC;
        }

        @Override
        public Collection<solvedex.traffic.formats.RawTrafficDataFilename> apply(String t) {
            try {
                // An iteration error ends the scan quietly, and the method returns whatever
                // matched so far.
                this.psC.iterateRawCountMetaData(this);
            } catch (Exception e) {
            }
            return result;
        } // APPLY

        @Override
        public boolean onStart(int numberOfFiles) {
            return true;
        }

        @Override
        public RawTrafficDataHeaderReceiver.ReceiveResponse receive(RawTrafficDataPlusFilenameAndTags file) {
            if (file.fileName.getStationID().toUpperCase().contains(this.stationIDUpperContainsText)) {
                this.result.add(file.fileName);
            }
            return RawTrafficDataHeaderReceiver.ReceiveResponse.normal;
        } // RECEIVE
    } // CLASS 
}
