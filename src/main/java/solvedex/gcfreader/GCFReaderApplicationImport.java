/*
 * Brings raw traffic count files into a local project. The data can come from a local path, a
 * stream, a remote server, or a blank header built from a header or a station. Each path parses a
 * file name and then checks whether the project already has a file bound under that name,
 * returning fileexists unless overwrite is requested. It then posts the data to the project's
 * counts, clears the UI cache files and returns an ImportFileResult. Local files larger than
 * MAX_LOADING_SIZE are posted as files without being decoded into memory.
 */
package solvedex.gcfreader;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.gcfuri.drivers.GCFReaderWebLoader;
import solvedex.gcfuri.drivers.gctraffic.GCUrlBuilder;
import solvedex.project.PsSingleProject;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.WKTimelessFileID;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**  Manages the import of new data into solvedex projects.  **/
public class GCFReaderApplicationImport {
  
  /**
   * Gets the web loader from the application engine on each call instead of keeping a copy.
   */
  private GCFReaderWebLoader getWebLoader() {
    return engine.getWebLoader();
  }

  private final GCFReaderApplication engine;
  
  protected GCFReaderApplicationImport(GCFReaderApplication e) {
    engine=e;
    
  }

  private PsSingleProject project(long projectID) throws Exception {
    return engine.project(projectID);
    }

  /**
   * The limit is 10 * 1024 * 1024 = 10,485,760 bytes. Only files strictly larger than this take
   * the copy path.
   */
  private long MAX_LOADING_SIZE = 10 * 1024*1024; // 10 MB, 

  /** If too big, then does a direct file copy. */
  public ImportFileResult toProject(long localProjectID,String gcFilePath,boolean overwriteIfExists) throws Exception {
    
    File f = new File(gcFilePath);
    // A file of exactly 10,485,760 bytes is still decoded. A missing file has length 0, so it
    // takes the stream branch, where opening it throws FileNotFoundException.
    if(f.length()>MAX_LOADING_SIZE){
      return copyFileWithoutLoading(localProjectID, f, overwriteIfExists);
    }else {
      FileInputStream fis = new FileInputStream(f);
      try{
        // The stream overload leaves the stream open, so it is closed here.
        return toProject(localProjectID, fis,f.getName(),"local",overwriteIfExists);
      }finally{
        fis.close();
      }
    }

    }

  /** Imports a blank header to the project, primarily so that we can add new station information. 
   * @throws Exception **/
  public ImportFileResult importBlankHeaderToProject(long localProjectID, RawTrafficDataHeader header,boolean overwriteIfExists) throws Exception {
    
    // The name depends only on the station ID and the headeronly ID. Importing a blank header
    // twice for the same station therefore returns fileexists the second time unless
    // overwriteIfExists is true.
    RawTrafficDataFilename rtdfn = RawTrafficDataFilename.createTimeless(header.S.SI.getValue(),WKTimelessFileID.headeronly);
    
    RawTrafficData data=new RawTrafficData(header);
   
    return toProject(localProjectID,data,rtdfn,overwriteIfExists);
    }

  /** Imports a blank header built from a station to the project, primarily so that we can add new station information. **/
  public ImportFileResult importBlankStationToProject(long localProjectID, RawTrafficDataStation station, boolean overwriteIfExists) throws Exception {
    
    RawTrafficDataFilename rtdfn = RawTrafficDataFilename.createTimeless(station.SI.getValue(), WKTimelessFileID.headeronly);
    
    RawTrafficDataHeader header = new RawTrafficDataHeader();
    // Only the station section of the new header is filled; the rest stays as the default
    // constructor left it.
    header.S.copyFrom(station);
    
    RawTrafficData data = new RawTrafficData(header);
    
    return toProject(localProjectID, data, rtdfn, overwriteIfExists);
    }
  
  
  /**
   * @param inputStream stream is not closed
   */
  public ImportFileResult toProject(long projectID,InputStream inputStream
      ,String fileName,String source,boolean overwriteIfExists){
    RawTrafficDataFilename rtdfn=new RawTrafficDataFilename();
    try{
      
      // The name is checked before any bytes are read, so a bad name returns invalidfilename
      // without touching the stream.
      if(!rtdfn.fromString(fileName)) throw new Exception("File name cannot be parsed");
      
    }catch(Exception ex){
      return ImportFileResult.create(ImportFileResult.Status.invalidfilename,ex);
    }

    try{
      
      // Any exception from decoding becomes an errordecoding result instead of propagating. The
      // data overload already turns its own failures into results.
      RawTrafficData data = RawTrafficDataFileTXTDecoder.loadFromInputStream(inputStream,true);
      
      return toProject(projectID,data,rtdfn,overwriteIfExists);
    }catch(Exception ex){
      return ImportFileResult.create(ImportFileResult.Status.errordecoding,ex);
    }
    
    }
  
  /** Copies the file to the project, without decoding its body. **/
  private ImportFileResult copyFileWithoutLoading(long projectID,File gcf,boolean overwriteIfExists)throws Exception{
    
    RawTrafficDataFilename rtdfn=new RawTrafficDataFilename();
    
    try{
      if(!rtdfn.fromString(gcf.getName())) throw new Exception("File name cannot be parsed");
      
    }catch(Exception ex){
      return ImportFileResult.create(ImportFileResult.Status.invalidfilename,ex);
    }
    
    
    // Of the decoded data, only the header coordinate is used; the file itself, not the decoded
    // object, is posted below. Unlike the other overloads, exceptions thrown from here on
    // propagate to the caller instead of becoming errordecoding results.
    RawTrafficData data = RawTrafficDataFileTXTDecoder.loadFromFile(gcf,false);
    
    LatLongCoordinate coordinate = data.header.S.getCoordinate();
    
    PsSingleProject project = project(projectID);
    
    // Returns fileexists before anything is written, with no exception attached.
    if(!overwriteIfExists && project.counts().hasBoundFile(rtdfn.toString()))
      return ImportFileResult.create(ImportFileResult.Status.fileexists,null); 
    
    
    project.counts().postRawCountData(rtdfn,gcf,true);
    KeyProjectFiles files = new KeyProjectFiles(project);
    files.clearUICacheFiles();
    
    
    // Reports 1 as the record count, instead of counting observations, tallies and events as the
    // data overload does.
    return ImportFileResult.createSuccess(rtdfn, 1, coordinate);
    }

  /** Loads file from GCFReader server to local project. 
   * @throws Exception **/
  public ImportFileResult importGCFileToProject(
    long localProjectID
    ,long remoteProjectID
    ,String fileName
    ,boolean overwriteIfExists) throws Exception {
    
    // The remote stream is closed in the finally block below, because toProject does not close it.
    InputStream inputStream = getWebLoader().getGCF(
        remoteProjectID
        ,fileName
        );
    
    try{
      
      return toProject(localProjectID, inputStream,fileName,"solvedex",overwriteIfExists);
    }finally{
      inputStream.close();
    }
    
    
    }

  public ImportFileResult toProject(
      long projectID
      ,RawTrafficData data
      ,RawTrafficDataFilename rtdfn
      ,boolean overwriteIfExists){
    // allRecords is declared outside the try so that the catch can report the count. For example,
    // if the data holds 120 observations, 4 tallies and 1 event and posting then fails, the result
    // is errordecoding with numberOfBodyRecords 125.
    long parentCRID=0;
    int allRecords=0;
    try{
      allRecords = data.numberOfObservations()+
                     data.numberOfTallies()+
                     data.numberOfMonitoringEvents();
        
    
        
      LatLongCoordinate coordinate = data.header.S.getCoordinate();
        
      PsSingleProject project = project(projectID);
      
      if(!overwriteIfExists && project.counts().hasBoundFile(rtdfn.toString()))
        return ImportFileResult.create(ImportFileResult.Status.fileexists,null);
    
        
      project.counts().postRawCountData(rtdfn,data,true);
      
      KeyProjectFiles files = new KeyProjectFiles(project);
      // Clearing runs only after a successful post, so a failed or skipped import leaves the
      // cached UI files in place.
      files.clearUICacheFiles();
      
      
      return ImportFileResult.createSuccess(rtdfn, allRecords, coordinate);
    }catch(Exception ex){
      ImportFileResult result=ImportFileResult.create(ImportFileResult.Status.errordecoding,ex);
      result.numberOfBodyRecords=allRecords;
      return result;
    }
  }

  
  /** Copies over processing scripts. **/
  public void importTouchCounterFilesToProject(long localProjectID,long remoteProjectID,
      boolean overwriteIfExists) throws Exception{
    PsSingleProject project = project(localProjectID);
    
    KeyProjectFiles files = new KeyProjectFiles(project);
    
    // The builder is created with three nulls and is used only to build the script URL.
    GCUrlBuilder builder = new GCUrlBuilder(null, null, null);
    
    String url_of_script = builder.getTouchCounterSurveyScript(remoteProjectID);
    
    File locationToPutScript = files.getScriptMain("touchcounter");
    // Deletes any existing script before downloading. The boolean result of delete is ignored, so
    // a missing file does not stop the download.
    locationToPutScript.delete();
    getWebLoader().download(url_of_script,locationToPutScript,3);
  }
  
}
