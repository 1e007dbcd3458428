/*
 * Applies an ordered list of line-based edits to a text export and saves the result as a new file.
 * Callers build the list through the chaining methods of operations. execute loads every line and
 * runs each FindReplaceOp on the same mutable list in the order it was added, so later operations
 * see earlier edits, including index shifts after deletions. Each operation pairs a
 * MatchLineOperand predicate (exact, trimmed or substring match) with replacement text. The delete
 * variants blank lines to "" and keep the line count, except DeleteLinesStartingFrom, which
 * removes lines.
 */
package solvedex.gcfreader.extensions.metrocount;

import com.vaultagemedia.apputils.CopyUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiPredicate;

/**
 * Editor for MetroCount *.DAT (RTF text, unformatted) export files
 */
public class RTFReportEditor {

    /** Operators */
    public final RTFReportEditorOperations operations= new RTFReportEditorOperations();

    /**
     * Alter + save a copy of the file
     *
     * @param original    RTF Text File
     * @param newcopy    RTF Text File
     * @return how many changes were made
     */
    public int execute(File original, File newcopy) throws IOException{
        // The return value sums every operation's exec result: 1 for each single-line edit, plus
        // the number of lines removed or blanked. The original file is only read.
        int changes=0;
        final List<String> lines= CopyUtils.loadStrings(original);
        for (FindReplaceOp fr: this.operations) {
            changes+=fr.exec(lines);
        }
        CopyUtils.storeStrings(lines, newcopy);
        return changes;
    }


    /** Check each line of the file */
    abstract static class MatchLineOperand implements BiPredicate<Integer, String>{
        /**
         * Search text set by each subclass constructor. ReplaceFirstWord also reads it back as the
         * substring to replace. None of the predicates here use lineIndex; matching depends on the
         * text alone.
         */
        public String value;
    }

    /**
     * Base class for Find+Replace Operation
     */
    public static abstract class FindReplaceOp{
        /**
         * Set by subclass constructors. DeleteLinesStartingFrom sets find but leaves replace null.
         */
        public MatchLineOperand find;
        public  String    replace;
        /**
         * @param lines
         * @return How many lines were changed
         */
        public abstract int exec(final List<String> lines);
    }

    /**
     * Whole-line equality, case-sensitive, with whitespace counted.
     */
    static class FindMatchesLine extends MatchLineOperand{
        public FindMatchesLine(final String findString){
            this.value = findString;
        }
        @Override public boolean test(Integer lineIndex, String line) {
            return this.value.equals(line);
        }
    }
    /**
     * Only the line is trimmed, not value, so a value with leading or trailing spaces never
     * matches.
     */
    static class FindMatchesTrimmedLine extends MatchLineOperand{
        public FindMatchesTrimmedLine(final String findString){
            this.value = findString;
        }
        @Override public boolean test(Integer lineIndex, String line) {
            return this.value.equals(line.trim());
        }
    }
    /**
     * Substring test. An empty value matches every line, because indexOf("") returns 0.
     */
    static class FindContaining extends MatchLineOperand{
        FindContaining(final String v){
            this.value=v;
        }
        @Override public boolean test(Integer lineIndex, String line) {
            int ind=line.indexOf(this.value);
            return ind>-1;
        }
    }

    public static class ReplaceFirstLine extends FindReplaceOp{
        public ReplaceFirstLine(String findString, String replaceWith){
            this.find = new FindMatchesLine(findString);
            this.replace= replaceWith;
        }
        /**
         * Scans from the top, replaces only the first exactly equal line and returns 1, or returns
         * 0 if no line matches.
         */
        @Override public int exec(final List<String> lines) {
            for (int i=0; i<lines.size(); ++i)
                if (this.find.test(i, lines.get(i))) {
                    lines.set(i,this.replace);
                    return 1;// OK
                }
            return 0;
        }
    }
    /**
     * Deleting leaves an empty line in place, so the indices used by later operations do not
     * shift.
     */
    public static class DeleteFirstLine extends ReplaceFirstLine{
        public DeleteFirstLine(String findString){
            super(findString, "");
        }
    }


    public static class ReplaceFirstWord extends FindReplaceOp{
        public ReplaceFirstWord(String findString, String replaceWith){
            this.find = new FindContaining(findString);
            this.replace= replaceWith;
        }
        @Override public int exec(final List<String> lines) {
            for (int i=0; i<lines.size(); ++i)
                if (this.find.test(i, lines.get(i))) {
                    // String.replace changes every occurrence on that line, not just the first.
                    // For example, finding "ab" in "ab-ab" with "x" gives "x-x". Only the first
                    // matching line is touched.
                    String newLine = lines.get(i).replace(this.find.value, this.replace);
                    lines.set(i, newLine);
                    return 1;// OK
                }
            return 0;
        }
    }
    public static class DeleteFirstWord extends ReplaceFirstWord {
        public DeleteFirstWord(String findString){
            super(findString, "");
        }
    }


    /**
     * Swaps the whole first line that contains findWord for replaceLine.
     */
    public static class ReplaceFirstLineContainingWord extends FindReplaceOp {
        public ReplaceFirstLineContainingWord(String findWord, String replaceLine){
            this.find= new FindContaining(findWord);
            this.replace= replaceLine;
        }
        @Override public int exec(final List<String> lines) {
            for (int i=0; i<lines.size(); ++i)
                if (this.find.test(i, lines.get(i))) {
                    lines.set(i,this.replace);
                    return 1;// OK
                }
            return 0;
        }
    }
    public static class DeleteFirstLineContainingWord extends ReplaceFirstLineContainingWord {
        public DeleteFirstLineContainingWord(String findWord){
            super(findWord,"");
        }
    }


    public static class DeleteLinesStartingFrom extends FindReplaceOp {
        private final int fromLine;
        private final FindMatchesLine findEndString;
        /**
         * @param findString
         * @param findSartingFromLine
         * @param endString
         */
        public DeleteLinesStartingFrom(String findString, int findSartingFromLine, String endString){
            this.find= new FindMatchesLine(findString);
            this.fromLine= findSartingFromLine;
            this.findEndString= new FindMatchesLine(endString);
        }
        /**
         * The start search begins at fromLine. The end search starts at the start line itself, so
         * if findString equals endString, j == i and nothing is removed. If no end line follows,
         * the outer loop tries the next start match. Example: [A,S,x,y,E,z] with start S and end E
         * gives i=1 and j=4, removes 3 lines, leaves [A,E,z] and returns 3. A negative fromLine
         * throws IndexOutOfBoundsException.
         */
        @Override public int exec(final List<String> lines) {
            for (int i=this.fromLine; i<lines.size(); ++i)
                if (this.find.test(i, lines.get(i))) {
                    for (int j=i; j<lines.size(); ++j) {
                        if (this.findEndString.test(j, lines.get(j))) {
                            // remove from the start line up to (not including) the end line
                            int linesToRemove= j-i;

                            // The code removes at index i repeatedly because each removal shifts
                            // the following lines up into that slot.
                            for (int k=0; k<linesToRemove; ++k)
                                lines.remove(i);
                            return linesToRemove;
                        }
                    }// next line of file
                }
            return 0;
        }
    }
    public static class DeleteTrimmedLinesContainingOnly extends FindReplaceOp {
        private int minLine;
        private int maxLine;

        public DeleteTrimmedLinesContainingOnly(String findString, int minLine, int maxLine){
            this.find= new FindMatchesTrimmedLine(findString);
            this.minLine= minLine;
            this.maxLine= maxLine;
        }
        @Override public int exec(final List<String> lines) {
            int result=0;

            // Checks the half-open range [minLine, min(maxLine, size)). For example, minLine 2 and
            // maxLine 10 on a 6-line list checks indices 2 to 5. Every matching line is blanked,
            // not just the first.
            final int TO_LINE= (this.maxLine < lines.size()) ? this.maxLine : lines.size();
            for (int i=this.minLine; i<TO_LINE; ++i)
                if (this.find.test(i, lines.get(i))) {
                    lines.set(i, "");
                    ++result;
                }

            return result;
        }
    }

    /**
     * Each builder appends one operation and returns this, so calls can be chained; the order of
     * the calls is the order in which execute applies the operations.
     */
    public static class RTFReportEditorOperations implements Iterable<FindReplaceOp> {
        /** List of user-defined Find+Replace operations */
        private final List<FindReplaceOp> operations= new ArrayList<>();

        public RTFReportEditorOperations replaceFirstWord(String find, String replace){
            this.operations.add(new ReplaceFirstWord(find, replace));
            return this;
        }
        public RTFReportEditorOperations deleteFirstWord(String word){
            this.operations.add(new DeleteFirstWord(word));
            return this;
        }
        public RTFReportEditorOperations replaceFirstLine(String find, String replaceWith){
            this.operations.add(new ReplaceFirstLine(find, replaceWith));
            return this;
        }
        public RTFReportEditorOperations deleteFirstLine(String find){
            this.operations.add(new DeleteFirstLine(find));
            return this;
        }
        public RTFReportEditorOperations replaceFirstLineContainingWord(String word, String replaceWithLine){
            this.operations.add(new ReplaceFirstLineContainingWord(word, replaceWithLine));
            return this;
        }
        public RTFReportEditorOperations deleteFirstLineContainingWord(String word){
            this.operations.add(new DeleteFirstLineContainingWord(word));
            return this;
        }
        public RTFReportEditorOperations deleteLinesStartingFrom(String findString, int findSartingFromLine, String endString){
            this.operations.add(new DeleteLinesStartingFrom(findString, findSartingFromLine, endString));
            return this;
        }
        public RTFReportEditorOperations deleteTrimmedLinesContainingOnly(String findString, int minLine, int maxLine){
            this.operations.add(new DeleteTrimmedLinesContainingOnly(findString, minLine, maxLine));
            return this;
        }
        @Override 
        public Iterator<FindReplaceOp> iterator() {
            return operations.iterator();
        }
    }


}
