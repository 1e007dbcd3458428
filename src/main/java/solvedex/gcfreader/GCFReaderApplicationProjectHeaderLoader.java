package solvedex.gcfreader;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.WKTimelessFileID;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** This loads station data, etc. from the solvedex project and stores.
 *  It does not look at the default gcfreader data.   **/
public class GCFReaderApplicationProjectHeaderLoader implements GCFReaderHeaderLoader{
  
  private final File dir;
  
  public GCFReaderApplicationProjectHeaderLoader(File dir) {
    this.dir=dir;
  }
  
  @Override
  public Collection<String> getStationIDs() {
    List<String> result = new ArrayList<String>();
    
    
    return result;
    }
  
  /** Reads in a header file from the imports. **/
  @Override
  public RawTrafficDataHeader apply(String stationID) {
    RawTrafficDataFilename rtdf = RawTrafficDataFilename.createTimeless(stationID,WKTimelessFileID.headeronly);
    File rawFile = new File(dir,rtdf.toString());
    if(!rawFile.exists())
      return null;
    
    try{
      
      RawTrafficData d = RawTrafficDataFileTXTDecoder.loadFromFile(rawFile,false);
      return d.header;
    }catch(Throwable e){
      return null;
    }
  }

  
  
  
  
}
