/*
 * Holds one decoded field event: its activity, time, target serial, optional file and survey ID,
 * coordinates and transmission time. Events order by time alone, which the codec's sort and the
 * journey grouping rely on.
 */
package solvedex.fieldteam.surveys;

import solvedex.traffic.formats.TimedObject;

import java.io.File;

public class FieldTeamEvent implements TimedObject, Comparable<FieldTeamEvent>
{
  public long time;
  public long dbID;
  public final File sourceDataFile;
  private long  surveyID;
  private File fileToSend;
  public Double lat, lng;

  public FieldTeamEvent(String actID, File dataFile)
  {
    activityID = actID;
    sourceDataFile = dataFile;
  }

  public long getSurveyID()
  {
    return surveyID;
  }

  public @Override long getTime() {return time;}
  public String getDateStr()
  {
    return EventFileCodec.newSimpleDateFormat("yyyy-MM-dd").format(getTime());
  } 

  /**
   * File and survey ID are set together; the codec passes a null file when the properties have no
   * file key.
   */
  public void setFileToSend(File f, long surveyID)
  {
    fileToSend = f;
    this.surveyID = surveyID;
  }
  public File getFileToSend() {return fileToSend;}
  public String getFilename() {return fileToSend != null ? fileToSend.getName() : null;}
  
  public final TargetObject target = new TargetObject();
   
  public String getTargetID() {return target.ID;}
  
  public String location = null;
  public String details = null;

  public void setDetails(int value)
  {
    details = Integer.toString(value);
  }

  /**
   * Parses details as a double and truncates it, so "3.7" gives 3; null or non-numeric text
   * returns defaultValue.
   */
  public int getDetails(int defaultValue)
  {
    try{return (int) Double.parseDouble(details);}catch(Exception e){}
    return defaultValue;
  }
  
  /**
   * Zero means not yet transmitted; the codec writes the transmitted key only when this is
   * positive.
   */
  public long transmittedTime = 0;
  private final String activityID;
  
  public String getActivityID()
  {
    return activityID;
  }
  
  public boolean getTransmitted()
  {
    return transmittedTime > 0;
  }

  @Override
  public int compareTo(FieldTeamEvent o)
  {
    return Long.compare(getTime(), o.getTime());
  }

  public @Override String toString()
  {
    return activityID+" "+location+" "+details;
  }

  public boolean hasRawDataFile()
  {
    return getActivityID().equalsIgnoreCase("rawdata");
  }
}
