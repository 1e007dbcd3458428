/*
 * Writes the headers of all inputs into one file whose layout is chosen by the "f" user parameter.
 * csv1 writes a table with one row per input, and geolocateregion writes a script with one
 * "geolocate region" command per input. doExport reads the parameter, asks the chosen enum
 * constant for a formatter, and passes every input to receive. It then calls store, which opens
 * the file and lets the formatter write. Both formatters buffer inputs in a list and write nothing
 * until store is called.
 */
package solvedex.gcfreader.exports.multi;

import solvedex.domod.DelimitedFieldAppender;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.gcftags.SL_speedlimit;
import solvedex.traffic.formats.ClassifiedDef;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.StationLabelElementField;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class HeaderExport_CSV_Multi extends MultiFileExport{

  @Override public String getId() { return "csv_gcfheaders"; }

  @Override public String getDescription() { return "All File Headers"; }

  @Override public String getOrigin() { return null; }

  @Override public List<FileExportContextUserParam.FileExportParam> getParamsOptions(){
    List<FileExportContextUserParam.FileExportParam> result = new ArrayList<>();
    // Declares parameter "f" of the enum type, with default csv1 and every enum constant as an
    // allowed value.
    FileExportContextUserParam.FileExportParam p = new FileExportContextUserParam.FileExportParam("f", HeaderExport_Format.class, "Format variant", HeaderExport_Format.csv1);
    p.setRangeAsEnum(HeaderExport_Format.values());
    result.add(p);
    return result;
  }

  @Override public String getExt(){ return WKFileExportFormatEnum.csv.name();}

  @Override public FileExportMainDataEnum getMainData(){ return FileExportMainDataEnum.header; }

  @Override public boolean getNeedsBodyData(){ return false; }

  @Override protected File doExport(FileExportContext context, Iterable<MultiFileExportData> data, File toDir, MultiFileExportCallback callback) throws Exception {
    File result = newFile(toDir);
    String f = context.getUserParam().getNamedValue("f", HeaderExport_Format.csv1.name());
    // valueOf throws IllegalArgumentException for any string that is not exactly a constant name,
    // such as csv1 or geolocateregion.
    HeaderExport_Format format = HeaderExport_Format.valueOf(f);
    // The project title is used only by the geolocateregion formatter.
    SimpleMultiFileFormatter receiver = format.create(context.getProjectTitle());
    for(MultiFileExportData d : data){
      receiver.receive(d);
    }
    receiver.store(result);
    return result;
  }

  /**
   * Each constant creates its own formatter, so adding a format means adding a constant that
   * implements create.
   */
  public static enum HeaderExport_Format {
    csv1 {
      @Override public SimpleMultiFileFormatter create(String projectTitle){
        return new ReceiveFileForHeaderCSV();
      }
    },
    geolocateregion {
      @Override public SimpleMultiFileFormatter create(String projectTitle){
        return new GeoLocateRegion(projectTitle);
      }
    };
    abstract public SimpleMultiFileFormatter create(String projectTitle);
  }

  /**
   * Subclasses collect inputs through receive and render them in write, while store owns opening
   * and closing the writer.
   */
  public static abstract class SimpleMultiFileFormatter{
    final char DELIM = ',';
    /**
     * Passed to buildQuotedString for the CSV header row, which is therefore built unquoted unless
     * a subclass sets this.
     */
    protected boolean useStringQuotes = false;

    public abstract boolean receive(RawTrafficDataPlusFilename file);

    public abstract void write(PrintWriter out) throws IOException;

    /**
     * Declared final, so every formatter gets the same handling: the writer is flushed after write
     * and closed even when write throws.
     */
    public final void store(File result) throws Exception{
      PrintWriter out = new PrintWriter(result);
      try {
        write(out);
        out.flush();
      } finally {
        out.close();
      }
    }
  }

  static class ReceiveFileForHeaderCSV extends SimpleMultiFileFormatter {
    private final List<RawTrafficDataPlusFilename> files = new ArrayList<RawTrafficDataPlusFilename>();

    @Override public boolean receive(RawTrafficDataPlusFilename file){
      files.add(file);
      return true;
    }

    /**
     * The index comments match the order of the appends in toString, so adding or moving a column
     * means changing both places.
     */
    public List<String> getHeaders(){
      ArrayList<String> result = new ArrayList<String>();
      result.add("Station_ID"); //0
      result.add("File_Date");  //1
      result.add("File_ID");    //2
      result.add("File_Size");  //3
      result.add("Latitude");   //4
      result.add("Longitude");  //5
      result.add("Route");      //6
      result.add("Region");     //7
      result.add("City");       //8
      result.add("SC_Number");  //9
      result.add("TD");         //10
      result.add("TC_Name");    //11
      result.add("TC_Max");     //12
      result.add("TS_Name");    //13
      result.add("TS_Max");     //14
      result.add("TL_Name");    //15
      result.add("TL_Max");     //16
      result.add("SpeedLimit");   //17
      return result;
    }

    public void write(PrintWriter out) throws IOException{
      String header = DelimitedFieldAppender.buildQuotedString(this.getHeaders(),DELIM,useStringQuotes);
      out.println(header);
      for(RawTrafficDataPlusFilename file: files){
        out.println(toString(file));
        out.flush();
      }
    }

    private String toString(RawTrafficDataPlusFilename file){
      DelimitedFieldAppender result = new DelimitedFieldAppender(DELIM);
      result.append(file.getStationID());
      result.append(file.fileName.getDatePart());
      result.append(file.fileName.fileID);
      result.append(file.fileSize);
      result.append(file.header().S.SG.point.getLatitude());
      result.append(file.header().S.SG.point.getLongitude());
      result.append(file.header().S.SL.getStationLabel(StationLabelElementField.pathid));
      result.append(file.header().S.SL.getStationLabel(StationLabelElementField.regionname));
      result.append(file.header().S.SL.getStationLabel(StationLabelElementField.urbanareaname));
      // The SC_Number column holds the channel count of the header.
      result.append(file.header().S.getNumberOfChannels());
      result.append(file.header().T.TD.name());
      // Each class definition fills the name and maximum-bin columns, so TC, TS and TL take six
      // columns in header order.
      addClassData(file.header().T.TC,result);
      addClassData(file.header().T.TS,result);
      addClassData(file.header().T.TL,result);
      result.append( getSpeedLimit(file.header()));
      result.append();
      return result.toString();
    }
    /**
     * A missing speed limit (null) is written as 0, the same as a real zero.
     */
    private double getSpeedLimit(RawTrafficDataHeader header){
      SL_speedlimit sl = new SL_speedlimit();
      Number n = sl.getValue(header);
      if(n==null) return 0;
      return n.doubleValue();
    }
    private void addClassData(ClassifiedDef def, DelimitedFieldAppender result){
      if(def.isRecording()){
        result.append(def.getName());
        result.append(def.getMaximumBin());
      }else{
        // Two empty fields keep the later columns aligned when this class is not recording.
        result.append();
        result.append();
      }
    }

  }

  static class GeoLocateRegion extends SimpleMultiFileFormatter {
    private final List<RawTrafficDataPlusFilename> files = new ArrayList<>();
    final String projectTitle;

    public GeoLocateRegion(String projectTitle){
      this.projectTitle = projectTitle;
    }

    @Override public boolean receive(RawTrafficDataPlusFilename file){
      files.add(file);
      return true;
    }

    public void write(PrintWriter out) throws IOException{
      // The first line is a comment naming the project the script was exported from.
      out.println( "# GCFM Script File exported from "+projectTitle);
      for(RawTrafficDataPlusFilename f: files){
        // Each input gives a comment line with its file name, followed by its command line.
        out.println( "# "+f.fileName.toString());
        out.println( toString(f.header().S.SG.getCoordinate()));
      }

    }

    private String toString(LatLongCoordinate coordinate){
      // Latitude 45.5 and longitude -122.6 give "geolocate region+45.5+-122.6".
      return "geolocate region+"+coordinate.getLatitude()+"+"+coordinate.getLongitude();
    }
  }
}
