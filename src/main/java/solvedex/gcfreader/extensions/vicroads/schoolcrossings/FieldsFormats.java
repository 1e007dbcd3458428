/*
 * Turns survey values into output text: hour and minute pairs, yyyyMMdd dates, HH:mm:ss times,
 * per-survey CSV file names built from the stage id and finish date, and direction labels used in
 * column headers.
 */
package solvedex.gcfreader.extensions.vicroads.schoolcrossings;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawFmtUtils;

public class FieldsFormats {

    /**
     * Reads index 0 as the hour and index 1 as the minute, so {8,30} gives "8:30".
     */
    public String toHHMM(int[] peakHalfHourEndTime){
        return peakHalfHourEndTime[0]+":"+peakHalfHourEndTime[1];
    }

    public String formatDate(long date){
        return RawFmtUtils.simpleDateFormat("yyyyMMdd").format(date);
    }

    public String formatTime(long date){
        return RawFmtUtils.simpleDateFormat("HH:mm:ss").format(date);
    }

    public String toSummaryFilename(VicDOTPSchoolCrossingSurvey survey){
        return ""+survey.Stage_ID+"_"+formatDate(survey.Survey_finish_date)+"_Summary.csv";
    }

    public String toRawDataCSVFilename(VicDOTPSchoolCrossingSurvey survey){
        return ""+survey.Stage_ID+"_"+formatDate(survey.Survey_finish_date)+".csv";
    }

    public String getDirection(ChannelDirEnum compassDirection) {
        // The direction's description is lowercased and "bound" is appended.
        return compassDirection.getDescription().toLowerCase()+"bound";
    }
}
