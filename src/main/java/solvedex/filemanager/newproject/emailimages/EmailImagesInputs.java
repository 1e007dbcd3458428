/*
 * Holds the mailbox, date and project settings collected by the e-mail image wizard, and turns
 * them into a project title.
 */
package solvedex.filemanager.newproject.emailimages;

import solvedex.domod.DelimitedFieldAppender;
import solvedex.domod.PadZeroOperator;
import solvedex.filemanager.newproject.ProjectMacroInputs;

public class EmailImagesInputs  implements ProjectMacroInputs {
    Long projectID;
    String supplyChainID = null;
    /**
     * Holds year, month and day at indexes 0, 1 and 2; null means no date was chosen.
     */
    int[] yyyyMMdd_JanEq1;
    int timeZoneOffsetMins = 0;

    String userEmail;
    String password=null;
    String host;
    String folder;

    /**
     * Joins the parts with a space delimiter: the date as year-month-day, with month and day
     * passed through twodigits, then the folder if it is set, then the title. A null date or
     * folder simply drops that part.
     */
    protected String toProjectTitle(String title) {
        DelimitedFieldAppender result = new DelimitedFieldAppender(' ');
        if (yyyyMMdd_JanEq1 != null) {
            StringBuilder date = new StringBuilder();
            date.append(yyyyMMdd_JanEq1[0]);
            date.append('-');
            date.append(PadZeroOperator.twodigits.apply(yyyyMMdd_JanEq1[1]));
            date.append('-');
            date.append(PadZeroOperator.twodigits.apply(yyyyMMdd_JanEq1[2]));
            result.append(date.toString());
        }
        if (folder != null)
            result.append(folder);
        result.append(title);

        return result.toString();
    }
}
