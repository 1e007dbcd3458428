/*
 * Supplies station headers from two sources: one system-wide default header file, and per-station
 * recentday timeless files in a project directory. saveProjectHeader writes the per-station file
 * that getStationIDs lists and apply reads. apply loads both sources on every call and merges them
 * when both are present.
 */
package solvedex.gcfreader;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.WKTimelessFileID;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Loads station data, etc. from the GCFReader dir. **/
public class GCFReaderApplicationSystemHeaderLoader implements GCFReaderHeaderLoader{
  
  private final File headerDir;
  private final File systemDefault;
  
  public GCFReaderApplicationSystemHeaderLoader(File sysDefault,File project_geolocs) {
    // A null default is replaced with a File object, so apply can call exists() on it without a
    // null check.
    this.systemDefault=sysDefault!=null?sysDefault:new File("");
    this.headerDir=project_geolocs;
    }
  
  public File getProjectHeaderDataFile(String stationID) {
    // Uses the same naming rule that getStationIDs relies on to recognize station files: the
    // station ID plus the recentday timeless ID.
    RawTrafficDataFilename fn = RawTrafficDataFilename.createTimeless(stationID,WKTimelessFileID.recentday);
    return new File(headerDir,fn.toString());
  }
  
  public File saveProjectHeader(String stationID, RawTrafficDataHeader header) throws Exception{
    File file = getProjectHeaderDataFile(stationID);
    file.getParentFile().mkdirs();
    RawTrafficDataFileTXTEncoder.writeHeader(file, null, header);
    
    return file;
  }
  
  @Override
  public List<String> getStationIDs() {
    ArrayList<String> result = new ArrayList<String>();
    
    File[] files = this.headerDir.listFiles();
    
    // listFiles returns null when the directory is missing or is not a directory; that case gives
    // an empty list.
    if(files==null)
      return result;
    
    for(File f: files){
      if(!f.isFile())
        continue;
      
      // Files whose names fail to parse are skipped silently. Only timeless names that match
      // recentday add a station ID.
      try{
        RawTrafficDataFilename fn = new RawTrafficDataFilename(f.getName());
        if(!fn.isTimeless())
          continue;
        
        if(!fn.matches(WKTimelessFileID.recentday))
          continue;
        
        result.add(fn.getStationID());
        
      } catch(Exception e){}
      
      }
    return result;
    }
  
  /** Reads in a header file from the imports. **/
  @Override
  public RawTrafficDataHeader apply(String stationID) {
    
    RawTrafficDataHeader systemHeader=null;
    // The system default file is read again on every call. A read failure leaves systemHeader
    // null, as if the file were absent.
    if(systemDefault.exists()){
      try{
      RawTrafficData d = RawTrafficDataFileTXTDecoder.loadFromFile(systemDefault, false);
      systemHeader=d.header;
      }catch(Exception e){}
    }
    
    
    RawTrafficDataHeader projectHeader=null;
    File imputedHeaderFile = getProjectHeaderDataFile(stationID);
    if(imputedHeaderFile.exists()){
      try{
        RawTrafficData d =RawTrafficDataFileTXTDecoder.loadFromFile(imputedHeaderFile, false);
        projectHeader=d.header; 
      }catch(Exception e){}
    }
    
    // There are four cases. Neither header gives null. Only one header gives that header. Both
    // headers give the project header after mergeFrom has applied the system header to it.
    if(systemHeader==null && projectHeader==null)
      return null;
    
    if(systemHeader==null && projectHeader!=null)
      return projectHeader;
    
    if(systemHeader!=null && projectHeader==null)
      return systemHeader;
    
    //Merge
    
    projectHeader.mergeFrom(systemHeader);
    
    return projectHeader;
  }

  
  
  
}
