/*
 * Holds one indexed word and the set of sources it appears in; instances are ordered and compared
 * by the word alone.
 */
package solvedex.gcfreader.textsearch;

import java.util.Collection;
import java.util.HashSet;

/**
 * Loaded and saved from the json.
 *
 */
public class WordInFile implements Comparable<WordInFile> {

    public final char StartsWith;
    public final String word_upper;

    /**
     * The first character is fixed here and picks the index file; an empty word throws
     * StringIndexOutOfBoundsException.
     */
    WordInFile(final String w) {
        this.word_upper = w;
        StartsWith = word_upper.charAt(0);
    }

    /**
     * This is a HashSet, so adding a source twice keeps one copy and the iteration order is
     * unspecified.
     */
    public final Collection<String> sources = new HashSet<>();

    void addFilename(final String source) {
        sources.add(source);
    }

    @Override
    public int compareTo(final WordInFile other) {
        return this.word_upper.compareTo(other.word_upper);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof WordInFile) {
            final WordInFile wif = (WordInFile) obj;
            return this.word_upper.equals(wif.word_upper);

        } else {
            return false;
        }
    }

    @Override
    public String toString() { 
        return word_upper;
    } 
}
