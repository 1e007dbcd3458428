package solvedex.filemanager.roadnameparser;

import solvedex.gcfreader.Nullifier;

/// <summary>
/// Parses Australian road names: a system prefix, a main number and any trailing text as additional info.
/// </summary>
public class WrangleAURoadInfo extends WrangleRoadInfo {

    @Override
    protected void execWithDigit(String priorToDigit, StringOperator text, RoadInformation result){
        // The prefix text is cleaned of trailing spaces and punctuation before lookup, so "M " and
        // "M-" both give M.
        StringOperator subtext=new StringOperator(priorToDigit);
        subtext.trimPunctuationAndWhitespaceFromEnd();
        WKRoadSystemAUEnum rs=  WKRoadSystemAUEnum.get(subtext.textUpper);
        result.roadSystem=rs;
        if (result.roadSystem==WKRoadSystemAUEnum.Local){
            result.roadSystemOther.Name= Nullifier.nullify(subtext.text);
        }
        // Removes the prefix, which trims the leading space left before the number.
        text.trimStart(priorToDigit.length());
            int digits=text.trimStartDigits();
            // A -1 result means no digits, so the main ID keeps its earlier value.
            if (digits>-1){
                result.roadSystemMainID =digits;
            }

        if (text.length()>0){
        //whatever follows the main number is kept as additional info
                result.additionalInfo = text.text;
        }

   }

    @Override
    protected RoadSystemInfo getOther() {
        return WKRoadSystemAUEnum.Local;
    }

}
