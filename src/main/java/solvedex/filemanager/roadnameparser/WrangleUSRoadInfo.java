/*
 * Parses the numbered part of a US road name into its system, main number, an optional spur number
 * after "/", and any trailing text as additional info.
 */
package solvedex.filemanager.roadnameparser;

import solvedex.gcfreader.Nullifier;

public class WrangleUSRoadInfo extends WrangleRoadInfo {


        @Override
        protected void execWithDigit(String priorToDigit, StringOperator text, RoadInformation result){
            StringOperator subtext=new StringOperator(priorToDigit);
            subtext.trimPunctuationAndWhitespaceFromEnd();
            WKRoadSystemUSEnum rs=  WKRoadSystemUSEnum.get(subtext.textUpper);
            result.roadSystem=rs;

            // State keeps its upper-case prefix as stateName, and Other keeps the prefix text as
            // its road system name.
            if (result.roadSystem==WKRoadSystemUSEnum.State){
                result.stateName=subtext.textUpper;
            }else if (result.roadSystem==WKRoadSystemUSEnum.Other){
                result.roadSystemOther.Name=Nullifier.nullify(subtext.text);
            }

            //remaining digits
            text.trimStart(priorToDigit.length());
            // Removing the prefix length leaves text starting at the first digit. Example:
            // "CR-12/3 EAST" gives County, main ID 12, spur ID 3 and additional info "EAST".
            int digits=text.trimStartDigits();
            if (digits>-1){
                result.roadSystemMainID=digits;
            }
            if (text.length()==0) return;

            if (text.firstCharIs('/')) {
                //a spur number follows the slash
                text.trimStart(1);

                digits = text.trimStartDigits();
                if (digits > -1) {
                    // Only County stores the spur as a spur ID; other systems get the number
                    // written as text into roadSystemOther.Name.
                    if (result.roadSystem==WKRoadSystemUSEnum.County){
                        result.roadSystemSpurID = digits;
                    }else{
                        result.roadSystemOther.Name = Integer.toString(digits);
                    }
                }
            }

            if (text.length()>0){
                result.additionalInfo=text.text;
            }
        }

    @Override
    protected RoadSystemInfo getOther() {
        return WKRoadSystemUSEnum.Other;
    }


}
