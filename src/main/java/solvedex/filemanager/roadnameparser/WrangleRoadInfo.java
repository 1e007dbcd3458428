/*
 * Turns one road string into a RoadInformation in a fixed order: strip an optional direction tag,
 * then decide from the text before the first digit whether the road is numbered. Numbered roads go
 * with the remaining text to the country subclass through execWithDigit; all others get the
 * subclass's getOther system, a name and a road type. StringOperator holds the text being consumed
 * with an upper-case copy kept in step, and StandardRoadInfoFields splits a "system-main_spur"
 * code.
 */
package solvedex.filemanager.roadnameparser;

import solvedex.gcfreader.Nullifier;
import solvedex.traffic.formats.ChannelDirEnum;

import java.util.function.Function;

/// <summary>
/// Parses a single road name into a RoadInformation: an optional leading "(direction)" tag, then either a
/// numbered road system (handled by the country-specific subclass) or a plain road name with its road type.
/// </summary>
public abstract class WrangleRoadInfo implements Function<String, RoadInformation> {



    /// <summary>
    /// Parses a single road record.
    /// </summary>
    /// <param name="value">A single road record that has already been split from all others based on '^' delimiters.</param>
    /// <returns>The parsed road information; empty if the value is null.</returns>
    @Override
    public RoadInformation apply(String value) {
        RoadInformation result = new RoadInformation();
        if (value==null) return result;
        StringOperator text = new StringOperator(value.trim());

        // Only the first matching tag is removed; matching uses the upper-case text, and trimStart
        // also drops spaces after the tag.
        for (ChannelDirEnum dir : ChannelDirEnum.getNtoW()) {
            String line = "(" + dir.shortLabel + ")";
            if (text.upperStartsWith(line)) {
                result.direction=dir;
                text.trimStart(line.length());
                break;
            }
        }


        //A digit not preceded by a parenthesis marks a numbered road system, e.g. "I-740"
        String priorToDigit = text.getUpperStartBeforeDigit();
        // Example: "I-740" gives "I-" and goes to the subclass; "Main St" has no digit and gives
        // null; "Exit (5)" contains '(' and stays a plain name. Text starting with a digit gives
        // an empty prefix, which still takes the numbered path.
        if (priorToDigit != null && priorToDigit.indexOf('(') == -1) {
            execWithDigit(priorToDigit, text, result);
        }else{
            result.roadSystem=getOther();
            // Trailing dots, commas, hyphens and blanks go first so they cannot stop the type
            // ending from matching, as "Main St." becomes "Main St".
            text.trimPunctuationAndWhitespaceFromEnd();
                result.roadSystemOther.Name = Nullifier.nullify(text.toString());
                result.roadSystemOther.Type = getRoadTypeEnum(text.toString());
        }

        return result;

    }

    private RoadTypeEnum getRoadTypeEnum(String name) {
        if (name==null) return null;
        // Types are tried in declaration order and the first matching ending wins, so "FREEWAY"
        // resolves to FWY before WAY is reached.
        for (RoadTypeEnum t:RoadTypeEnum.values()){
            if (t.match(name)) return t;
        }
        return RoadTypeEnum.UNKNOWN;
    }

    protected abstract RoadSystemInfo getOther();

    protected abstract void execWithDigit(String priorToDigit, StringOperator text, RoadInformation result);

    /**
     * Mutable cursor over the text being parsed; each method that changes text recomputes
     * textUpper.
     */
    static class StringOperator{
        protected String text;
        protected String textUpper;

        StringOperator(String value){
            this.text=value;
            this.textUpper=text.toUpperCase();
        }

        public boolean firstCharIs(char c) {
            if (text.length()==0) return false;
            return (text.charAt(0)==c);
        }
        /**
         * Reads the leading digit run as an int and removes it, returning -1 with the text
         * unchanged when no digit leads; a run too long for int makes parseInt throw
         * NumberFormatException.
         */
        public int trimStartDigits() {
            int count=0;
            for (int i=0;i<textUpper.length();i++){
                if (Character.isDigit(textUpper.charAt(i))) {
                    count++;
                } else break;
            }
            if (count==0) return -1;
            final int result=Integer.parseInt(textUpper.substring(0, count));
            trimStart(count);
            return result;
        }

        @Override
        public String toString(){
            return text;
        }

        /**
         * Removing as many characters as the text holds, or more, empties it; otherwise the
         * remainder is also trimmed of surrounding whitespace.
         */
        public void trimStart(int length){
            if (length<=0) return;
            if (length>=text.length()){
                text="";
                textUpper="";
                return;
            }
            text=text.substring(length).trim();
            textUpper=text.toUpperCase();
        }

        public void trimEnd(int length){
            if (length<=0) return;
            text=text.substring(0,text.length()-length).trim();
            textUpper=text.toUpperCase();
        }

        public int length(){
            return text.length();
        }

        public boolean upperStartsWith(String prefix){
            return textUpper.startsWith(prefix);
        }

        /**
         * Returns "" when the text starts with a digit and null when it holds no digit.
         */
        public String getUpperStartBeforeDigit(){
            for (int i=0;i<textUpper.length();i++) {
                if (Character.isDigit(textUpper.charAt(i))) return textUpper.substring(0,i);
            }
            return null;
        }


        /// <summary>Trim white space and punctuation from the end of the string; returns the number of characters removed.</summary>
        protected  int trimPunctuationAndWhitespaceFromEnd() {
            if (text.length()==0) return 0;
            int count=0;
            // Counts backwards from the end, so "I- " yields 2 and trimEnd leaves "I".
            for (int i= text.length()-1;i>=0;i--){
                if (!isBlankOrPunctuation(text.charAt(i))) break;
                count++;
            }
            if (count==0) return 0;
            trimEnd(count);
            return count;
        }

        /// <summary>True for space, tab, '.', ',' and '-'.</summary>
        private boolean isBlankOrPunctuation(char c) {
            if (c == ' ') return true;
            if (c=='.') return true;
            if (c==',') return true;
            if (c== '\t') return true;
            if (c=='-') return true;
            return false;
        }


    }



    public  static class StandardRoadInfoFields{

        public String systemID;
        public String mainID;
        public String spurIDOrOtherRoadType;

        public String getSystemIDUppercase(){
            if (systemID==null) return null;
            return systemID.toUpperCase();
        }

        public int getMainIDAsInt(){
            return Integer.parseInt(mainID);
        }

        /**
         * Example: "US-41_2" gives system "US", main "41" and spur "2"; "CR-12" leaves the spur
         * null; without a hyphen it returns false and keeps the old fields.
         */
        public boolean set(String value){
            int pos1=value.indexOf('-');
            if (pos1<0) return false;
            systemID =value.substring(0,pos1);
            mainID=null;
            spurIDOrOtherRoadType =null;
            int pos2=value.indexOf('_',pos1+1);
            if (pos2>0){
                mainID =value.substring(pos1+1,pos2);
                spurIDOrOtherRoadType =value.substring(pos2+1);
            }else{
                mainID =value.substring(pos1+1);
            }
            return true;
        }
    }
}
