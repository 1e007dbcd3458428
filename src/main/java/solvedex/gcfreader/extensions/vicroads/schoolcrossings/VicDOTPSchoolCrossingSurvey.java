package solvedex.gcfreader.extensions.vicroads.schoolcrossings;

import solvedex.traffic.formats.ChannelDirEnum;

/**
 * Identity and timing of one survey, shared by the file name and the report header.
 */
public class VicDOTPSchoolCrossingSurvey {
    public String Stage_ID;
    public String TrafficSurvey_ID;
    public long Survey_start_date;
    public long Survey_finish_date;
    public int Survey_duration;
    public String SiteName;
    public String RoadName;
    /** the direction that correspond to 'cardinaldirection' == true */    
    public ChannelDirEnum dirA = ChannelDirEnum.n;
     /** the direction that correspond to 'cardinaldirection' == false */   
    public ChannelDirEnum dirB = ChannelDirEnum.s;

    /** we have A and B directions instead of NEWS */
    public ChannelDirEnum getDirection(boolean cardinalDirection) {
        return cardinalDirection ? this.dirA : this.dirB; 
    } 
   
}
