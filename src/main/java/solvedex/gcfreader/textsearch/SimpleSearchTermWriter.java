/*
 * Builds the word index from traffic data files or from projects and writes it as one JSON file
 * per starting character. Each import collects text fields, splits them into upper-case words, and
 * maps each word to the set of sources it appeared in: file names for traffic data, project IDs
 * for projects. printFiles then rewrites every A–Z and 0–9 file from that one map, so each import
 * replaces what an earlier import wrote into the same directory.
 */
package solvedex.gcfreader.textsearch;

import solvedex.domod.SolveDexProject;
import solvedex.gcfreader.CounterIdentifiers;
import solvedex.gcfreader.extensions.wellalin.ClientIdentifiers;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.StationLabelElementField;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes the search terms as simple json, one file per starting character
 */
public class SimpleSearchTermWriter {

    private final File jsonDir;

    /**
     * Creates the output directory up front; the result of mkdirs is ignored, so a directory that
     * cannot be made only shows up as an error when a file is written.
     */
    public SimpleSearchTermWriter(File d) {
        jsonDir = d;
        jsonDir.mkdirs();
    }

    public void importFiles(final Iterable<? extends RawTrafficDataPlusFilename> receiver) throws Exception {
        final HashMap<String, WordInFile> searchTerms = new HashMap<>();
        for (final RawTrafficDataPlusFilename t : receiver) {
            addToTerms(t, searchTerms);
        }
        printFiles(searchTerms);

    }

    /**
     * Indexes the station ID, six station label fields, the name from header T.TC and the client
     * and counter identifiers below, all against this file's name.
     */
    private void addToTerms(final RawTrafficDataPlusFilename t, final Map<String, WordInFile> result) {
        addToTerms(t.getStationID(), result, t.fileName);
        addToTerms(t.header().S.SL.getStationLabel(StationLabelElementField.regionname), result, t.fileName);
        addToTerms(t.header().S.SL.getStationLabel(StationLabelElementField.description), result, t.fileName);
        addToTerms(t.header().S.SL.getStationLabel(StationLabelElementField.pathname), result, t.fileName);
        addToTerms(t.header().S.SL.getStationLabel(StationLabelElementField.pathid), result, t.fileName);
        addToTerms(t.header().S.SL.getStationLabel(StationLabelElementField.urbanareaname), result, t.fileName);
        addToTerms(t.header().S.SL.getStationLabel(StationLabelElementField.groupname), result, t.fileName);
        addToTerms(t.header().T.TC.getName(), result, t.fileName);

        // Push client and counter identifiers, including serial numbers
        final ClientIdentifiers ci1 = new ClientIdentifiers(t.header().S);
        addToTerms(ci1.getSurveyID(), result, t.fileName);
        addToTerms(ci1.getAssetID(), result, t.fileName);

        final CounterIdentifiers ci2 = new CounterIdentifiers(t.header().S);
        addToTerms(ci2.getEquipmentCounterID(), result, t.fileName);
        addToTerms(ci2.getCameraID(), result, t.fileName);
        addToTerms(ci2.getSerialNumbers(), result, t.fileName);
    }

    /**
     * Projects are indexed under their GC project ID as text rather than under a file name, so
     * search hits for project words carry that ID in sources.
     */
    private void addToTerms(final SolveDexProject p, final Map<String, WordInFile> result) {

        addToTerms(p.getDescription(), result, Long.valueOf(p.getGCProjectID()));
        addToTerms(p.getName(), result, Long.valueOf(p.getGCProjectID()));
        addToTerms(p.supplier.projectID, result, Long.valueOf(p.getGCProjectID()));
        addToTerms(p.client.projectID, result, Long.valueOf(p.getGCProjectID()));

    }

    public void importProjects(final Iterable<SolveDexProject> projects) throws Exception {
        final HashMap<String, WordInFile> searchTerms = new HashMap<>();
        for (final SolveDexProject p : projects) {
            addToTerms(p, searchTerms);
        }
        printFiles(searchTerms);

    }

    /**
     * Null lines are skipped. Each word gets one WordInFile that is shared across all fields and
     * inputs, and a repeated source collapses to one entry because sources is a set.
     */
    private void addToTerms(final String line, final Map<String, WordInFile> result, final Object source) {
        if (line == null) {
            return;
        }
        ArrayList<String> words = new ArrayList<>();
        toWordsUpperCase(line.trim(), words);
        for (final String w : words) {
            WordInFile wif = result.get(w);
            if (wif == null) {
                wif = new WordInFile(w);
                result.put(w, wif);
            }
            wif.addFilename(source.toString());
        }
    }

    /**
     * Splits the line at commas, then spaces, then newlines, and trims brackets and trailing
     * punctuation. It keeps pieces longer than one character, upper-cases them and drops IGNORE
     * entries, so "Main Rd (North)" gives MAIN and NORTH because RD is ignored.
     */
    private void toWordsUpperCase(String line, List<String> result_upper) {
        if (line.length() == 0) {
            return;
        }
        final String[] commaParts = RawFmtUtils.split(line, ',');
        for (final String t : commaParts) {
            final String[] spaceParts = RawFmtUtils.split(t, ' ');
            for (String w : spaceParts) {
                final String[] lineParts = RawFmtUtils.split(w, '\n');
                for (String x : lineParts) {
                    x = trim(x);
                    if (x.length() > 1) {
                        x = x.toUpperCase();
                        boolean canAdd = true;
                        for (final String ignored : IGNORE) {
                            if (x.equals(ignored)) {
                                canAdd = false;
                                break;
                            }
                        }
                        if (canAdd) {
                            result_upper.add(x);
                        }
                    }
                }
            }
        }
    }

    /**
     * Strips at most one leading '(' and then one trailing ')', ',' and '.', in that order,
     * checking for empty after each step so that charAt never fails. Because ')' is checked before
     * '.', "(A1)." becomes "A1)".
     */
    private String trim(String t) {
        String result = t.trim();
        if (result.length() == 0) {
            return result;
        }
        if (result.charAt(0) == '(') {
            result = result.substring(1);
        }
        if (result.length() == 0) {
            return result;
        }
        if (result.charAt(result.length() - 1) == ')') {
            result = result.substring(0, result.length() - 1);
        }
        if (result.length() == 0) {
            return result;
        }
        if (result.charAt(result.length() - 1) == ',') {
            result = result.substring(0, result.length() - 1);
        }
        if (result.length() == 0) {
            return result;
        }
        if (result.charAt(result.length() - 1) == '.') {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    private final String[] IGNORE
              = {"OF", "THE", "A", "AN", "IN", "E", "W", "N", "S", "RD", "KM", "M", "BY", "BE", "IS", "TO"};

    private void printFiles(final Map<String, WordInFile> terms) throws Exception {
        // Only words starting with these characters are written; a word starting with any other
        // character stays in the map but reaches no file.
        final char[] ALPHABET = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'
        };
        for (final char startChar : ALPHABET) {
            final File jsonFile = new File(jsonDir, Character.toString(startChar) + ".json");
            ArrayList<WordInFile> values = new ArrayList<>();
            // Scans the whole map once per character, which makes 36 passes over all terms.
            for (final WordInFile t : terms.values()) {
                if (t.StartsWith == startChar) {
                    values.add(t);
                }
            }
            if (values.size() > 0) {
                printFile(values, jsonFile);
            } else {
                // A character with no words has its old file deleted, so a reader sees no stale
                // words for it.
                jsonFile.delete();
            }
        }
    }

    private void printFile(final Collection<WordInFile> values, final File jsonFile) throws FileNotFoundException {
        // Writes a JSON array with one element per line and a comma line between elements; the
        // writer is closed in finally even if printing fails.
        PrintWriter out = new PrintWriter(jsonFile);
        try {
            out.println('[');
            int count = 0;
            for (final WordInFile t : values) {
                if (count > 0) {
                    out.println(',');
                }
                count++;
                printElement(t, out);
            }
            out.println();
            out.println(']');
        } finally {
            out.close();
        }
    }

    private void printElement(final WordInFile t, final PrintWriter out) {
        // Each element looks like {"word": "MAIN", "files": ["f1","f2"]}, which is the shape
        // parseWordInFile reads back; the order of sources follows the HashSet.
        out.print("{\"word\": \"" + escapeJson(t.word_upper) + "\", \"files\": [");
        int i = 0;
        for (final String fileName : t.sources) {
            if (i > 0) {
                out.print(',');
            }
            i++;
            out.print("\"" + escapeJson(fileName.toString()) + "\"");
        }
        out.print("]}");
    }

    // Keeps backslashes and quotes inside words or file names from breaking the json
    private static String escapeJson(final String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

}
