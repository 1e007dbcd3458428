/*
 * Reads the search index JSON back into WordInFile objects, each holding an upper-case word and
 * the sources it came from. loadStartingWith reads one per-character file in the shape the writer
 * produces, while loadAll reads a JSON object whose values are arrays of the same entries.
 */
package solvedex.gcfreader.textsearch;

import solvedex.JSONUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleSearchTermReader {

    /**
     * Expects a map with a string "word" and a list "files" of strings; any other shape fails the
     * casts with ClassCastException.
     */
    private static WordInFile parseWordInFile(final Map entry) {
        String word = (String) entry.get("word");
        List files = (List) entry.get("files");
        WordInFile wif = new WordInFile(word);
        for (int j = 0; j < files.size(); j++) {
            String fileName = (String) files.get(j);
            wif.addFilename(fileName);
        }
        return wif;
    }

    public static List<WordInFile> loadStartingWith(final File jsonDir, final char startingUpperCase) throws Exception {
        ArrayList<WordInFile> result = new ArrayList<>();
        // The file is named after the character itself, so 'M' reads M.json; a missing file
        // returns an empty list.
        File f = new File(jsonDir, Character.toString(startingUpperCase) + ".json");
        if (!f.exists()) {
            return result;
        }
        List list = JSONUtils.fileToJSONArr(f);
        for (int i = 0; i < list.size(); i++) {
            WordInFile wif = parseWordInFile((Map) list.get(i));
            result.add(wif);
        }
        // Sorts alphabetically by word, through WordInFile.compareTo.
        Collections.sort(result);
        return result;
    }

    public static Map<String, WordInFile> loadAll(final File f) throws Exception {
        HashMap<String, WordInFile> result = new HashMap<>();
        if (!f.exists()) {
            return result;
        }
        Map json = JSONUtils.fileToJSONObj(f);
        for (final Object key : json.keySet()) {
            List list = (List) json.get(key);
            for (int i = 0; i < list.size(); i++) {
                WordInFile wif = parseWordInFile((Map) list.get(i));
                // Entries are keyed by word, so a word repeated under another key replaces the
                // earlier entry.
                result.put(wif.word_upper, wif);
            }
        }
        return result;
    }

}
