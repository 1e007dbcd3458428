/*
 * Converts field team events to and from properties files, one event per file, with timestamps as
 * text in the FMT pattern. Directory and collection decoding funnel into the single-file decode
 * and return events sorted by time. encode always writes time, activityid and surveyid, and writes
 * the other keys only when they are set, so a decoded file may lack optional keys.
 */
package solvedex.fieldteam.surveys;

import com.vaultagemedia.apputils.CopyUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class EventFileCodec
{
  public static final String FMT = "yyyy-MM-dd HH:mm:ss.SSS"; 
  
  /**
   * A new formatter per call means none is shared between threads, which SimpleDateFormat does not
   * support.
   */
  public static SimpleDateFormat newSDF()
  {
    return newSimpleDateFormat(FMT);
  }  

  public static SimpleDateFormat newSimpleDateFormat(String fmt)
  {
    return new SimpleDateFormat(fmt);
  }

  public static List<FieldTeamEvent> decode(Iterable<File> files) throws Exception
  {
    ArrayList<FieldTeamEvent> result = new ArrayList<>();    
    
    for(File f: files)
    {
      FieldTeamEvent e = decode(f);
      result.add(e);
    }
    // Sorting uses FieldTeamEvent.compareTo, so the list is in ascending time order whatever the
    // file order.
    Collections.sort(result);
    return result;
  }

  public static List<FieldTeamEvent> decodeDir(File dir, String filesEndWith) throws Exception
  {
    // A missing path or a plain file yields an empty list instead of an error.
    if(dir.exists() == false || dir.isFile()) return new ArrayList<>();
    ArrayList<File> files = new ArrayList<>();
    
    for(File f: dir.listFiles())if(f.isFile() && f.getName().endsWith(filesEndWith)) files.add(f);
    return decode(files);
  }

  public static FieldTeamEvent decode(File propsFile) throws Exception
  {
    Properties props = CopyUtils.loadProperties(propsFile);
    FieldTeamEvent result = new FieldTeamEvent(props.getProperty("activityid"), propsFile);
    result.target.ID = props.getProperty("serial");
    // The time key is required: if it is absent or unparsable the parse throws and the whole
    // decode fails.
    result.time = newSDF().parse(props.getProperty("time")).getTime();
    result.details = props.getProperty("details");
    result.location = props.getProperty("location");
    long surveyID = 0;
    // A missing or non-numeric surveyid leaves the survey ID at 0.
    try {surveyID = Long.parseLong(props.getProperty("surveyid", "0"));} catch(Exception e){}
    if (props.containsKey("file")) result.setFileToSend(new File(props.getProperty("file")), surveyID);
    else result.setFileToSend(null, surveyID);
    if(props.containsKey("transmitted")) result.transmittedTime = newSDF().parse(props.getProperty("transmitted")).getTime();
    // A missing lat leaves both coordinates null; lat present but lng missing sets lat only.
    try
    {
      result.lat = Double.parseDouble(props.getProperty("lat"));
      result.lng = Double.parseDouble(props.getProperty("lng"));
    }
    catch(Exception e)
    {
    }
    return result;
  }

  public static void encode(FieldTeamEvent e, File dataFile) throws Exception
  {
    Properties props = encode(e);
    com.vaultagemedia.apputils.CopyUtils.storeProperties(props, dataFile, null);
  }

  /**
   * Properties rejects null values, so the event must have a non-null activity ID.
   */
  public static Properties encode(FieldTeamEvent e)
  {
    Properties result = new Properties();

    if(e.getTargetID() != null)result.setProperty("serial", e.getTargetID());
    result.setProperty("time", EventFileCodec.newSDF().format(e.time));
    result.setProperty("activityid", e.getActivityID());
    result.setProperty("surveyid", Long.toString(e.getSurveyID()));
    if(e.details != null)result.setProperty("details", e.details);
    if(e.location != null) result.setProperty("location", e.location);
    if(e.getFileToSend() != null) result.setProperty("file", e.getFileToSend().getAbsolutePath());
    if(e.transmittedTime > 0) result.setProperty("transmitted", EventFileCodec.newSDF().format(e.transmittedTime));
    // Latitude 0 is not written, so an event at lat 0.0 decodes back with null coordinates; lng is
    // written only together with lat.
    if(e.lat != null && e.lat != 0)
    {
      result.setProperty("lat", Double.toString(e.lat));
      if(e.lng != null) result.setProperty("lng", Double.toString(e.lng));
    }
    return result;
  }

}
