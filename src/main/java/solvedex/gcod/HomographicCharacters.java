/*
 * Produces every variant of a character array in which each character belonging to a look-alike
 * pair is replaced by either member of that pair. getAlternates records one entry per matching
 * position and pair. apply then counts through the choices like an odometer, with the first entry
 * as the fastest digit, and writes each combination into a working copy. n matches give 2^n
 * strings, and an input with no matches gives an empty list.
 */
package solvedex.gcod;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class HomographicCharacters implements Function<char[], List<String>> {
    final List<SimilarChars> all = new ArrayList<>();

    /**
     * Each string's first two characters form a pair; extra characters are ignored, and a string
     * shorter than two throws.
     */
    public HomographicCharacters(String... sets) {
        for (String s : sets)
            all.add(new SimilarChars(s.charAt(0), s.charAt(1)));
    }

    public static HomographicCharacters AU() {
        return new HomographicCharacters("S5", "I1", "0O", "B8");
    }

    /**
     * A position that matches more than one pair gets one entry per pair; whichever entry is
     * applied last sets that position.
     */
    public List<AltChar> getAlternates(char[] input) {
        List<AltChar> result = new ArrayList<AltChar>();
        for (int i=0; i<input.length; i++) {
            for (SimilarChars s : all)
                if (s.matches(input[i]))
                    result.add(new AltChar(i, s));
        }
        return result;
    }

    @Override
    public List<String> apply(char[] input) {
        List<AltChar> alternates = getAlternates(input);
        List<String> result = new ArrayList<>();

        // Every produced string replaces each matched position, so the unchanged input appears
        // only if it happens to use each pair's first member.
        if (alternates.size() == 0)
            return result;

        char trial[] = new char[input.length];
        System.arraycopy(input, 0, trial, 0, input.length);
        addStringToResult(trial, alternates, result);

        // For "SB" the choices go 00, 10, 01, 11, giving "SB", "5B", "S8" and "58"; the fifth inc
        // rolls both entries over and returns false.
        while (inc(alternates, 0))
            addStringToResult(trial, alternates, result);

        return result;
    }

    private void addStringToResult(char[] trial, List<AltChar> alternates, List<String> result) {
        for (AltChar ac : alternates)
            ac.applyTo(trial);

        result.add(String.copyValueOf(trial));
    }

    // rolls over to next with successive rolls if necessary
    private boolean inc(List<AltChar> alternates, int aI) {
        if (aI >= alternates.size())
            return false;

        AltChar testing = alternates.get(aI);
        // Per-entry choice indexes are left at 0 after the final rollover, so the same entries can
        // be reused.
        testing.index++;
        if (testing.index == testing.similarChars.AB.length) {
            // rollover and inc next
            testing.index = 0;
            return inc(alternates, aI + 1);
        }

        return true;
    }

    static class SimilarChars {
        final char AB[] = new char[2];

        SimilarChars(char a, char b) {
            AB[0] = a;
            AB[1] = b;
        }

        public boolean matches(char c) {
            if (AB[0] == c)
                return true;
            else if (AB[1] == c)
                return true;
            else
                return false;
        }

        public String toString() {
            return new String(AB);
        }
    }

    static class AltChar {
        private int index;
        public final int pos;
        public final SimilarChars similarChars;

        public AltChar(int p, SimilarChars altC) {
            this.pos = p;
            this.similarChars = altC;
        }

        private void applyTo(char[] trial) {
            trial[pos] = similarChars.AB[index];
        }

        public String toString()
        {
            return similarChars.toString() + "@" + pos;
        }
    }
}
