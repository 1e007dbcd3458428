/*
 * An Appendable that builds one delimited line through a DelimitedLineBuilder.ConsumerWithLength,
 * with each append call adding one field. The constructors and factory methods fix the delimiter:
 * space by default, or comma, linefeed or dot. toString returns the line built so far and length
 * gives its length.
 */
package solvedex.domod;

import solvedex.traffic.formats.operators.DelimitedLineBuilder;

import java.io.IOException;

public class DelimitedFieldAppender implements Appendable {

    /**
     * The delimiter is set when this object is built and cannot change afterwards.
     */
    private final DelimitedLineBuilder.ConsumerWithLength result;
    
    public DelimitedFieldAppender() {
        this(' ');
    }

    public static DelimitedFieldAppender newComma() {
        return new DelimitedFieldAppender(',');
    }
    
    public static DelimitedFieldAppender newLinefeed() {
        return new DelimitedFieldAppender('\n');
    }

    public static DelimitedFieldAppender newDot() {
        return new DelimitedFieldAppender('.');
    }    
    
    /**
     * Each int goes through append(long), so every value becomes its own field.
     */
    public static DelimitedFieldAppender newDot(int[] values) {
        DelimitedFieldAppender result = newDot();
        for (int i : values) {
            result.append(i);
        }
        return result;
    }      
    
    public DelimitedFieldAppender(char d) {
        result = DelimitedLineBuilder.createCountedFrom(d);
    }
    
    /**
     * useStringQuotes chooses between asQuotedStrings and arrayToString; both join the values with
     * DELIM.
     */
    public static String buildQuotedString(Iterable<? extends Object> values, char DELIM, boolean useStringQuotes) {
        if (useStringQuotes) {
            return DelimitedLineBuilder.asQuotedStrings(DELIM,values);
        } else {
            return DelimitedLineBuilder.arrayToString(DELIM,values);
        }
    }
    
    public DelimitedFieldAppender append(CharSequence csq) {
        // A null sequence is recorded as an empty field, so the field count is kept.
        if (csq != null)
            result.accept(csq.toString());
        else
            result.accept("");
        return this;
    }
    
    public DelimitedFieldAppender append(long i) { return append( Long.toString(i) ); }

    /**
     * A double is written as Double.toString text, so 2.0 becomes "2.0".
     */
    public DelimitedFieldAppender append(double i) { return append( Double.toString(i) ); }
            
    /**
     * Adds one empty field.
     */
    public DelimitedFieldAppender append() { return append(""); }
  
    /**
     * Unlike the one-argument append, a null sequence here adds no field at all.
     */
    public DelimitedFieldAppender append(CharSequence csq, int start, int end) {
        if (csq != null) append(csq.subSequence(start, end));
        return this;
    }

    /**
     * Each char becomes a separate field rather than being joined to the previous one.
     */
    public DelimitedFieldAppender append(char c) throws IOException {
        result.accept(Character.toString(c));
        return this;
    }

    public String toString() {
        return result.toString();
    }

    public int length() {
        return result.length();
    }

}
