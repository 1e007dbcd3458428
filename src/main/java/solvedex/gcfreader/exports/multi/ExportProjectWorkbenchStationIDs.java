/*
 * Groups the input headers by station ID and writes one CSV row per station. Each row holds the
 * station's file count, a coordinate and a source file name, and rows are sorted by station ID.
 * doExport builds the groups in a HashMap of the nested counter class in a single pass, sorts the
 * keys, and writes the rows to a file in the target directory. The file is named from getId and
 * getExt.
 */
package solvedex.gcfreader.exports.multi;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.traffic.formats.LatLongCoordinate;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ExportProjectWorkbenchStationIDs extends MultiFileExport {   
@Override public String getId(){
    return "csv_projectworkbenchstationids";
  }

  @Override public String getDescription(){
    return "Project Workbench Station IDs";
  }

  @Override public String getOrigin(){ return null; }
  
  @Override public String getExt(){ return WKFileExportFormatEnum.csv.name();}

  @Override public boolean getNeedsBodyData(){ return false; }

  @Override public FileExportMainDataEnum getMainData(){ return FileExportMainDataEnum.header; }

  @Override protected File doExport(FileExportContext context, Iterable<MultiFileExport.MultiFileExportData> data, File toDir,MultiFileExportCallback callback ) throws Exception {
    // Keyed by station ID, so all inputs that share an ID add to the same counter.
    HashMap<String,ExportProjectWorkbenchStationIDFileCount> stationIDCounts = new HashMap<>();
    for(MultiFileExportData e : data){
      ExportProjectWorkbenchStationIDFileCount value = stationIDCounts.get(e.getStationID());
      if(value==null){
        value = new ExportProjectWorkbenchStationIDFileCount(e.getStationID());
        // The source filename is taken only from the first input met for a station, and later
        // files never replace it. A station whose first file has no source filenames keeps null,
        // which string concatenation prints as "null".
        if(e.header().F.FV.sourceFilenames.size()>0){
          value.sourceFilename = (String) e.header().F.FV.sourceFilenames.get(0);
        }
        stationIDCounts.put(e.getStationID(),value);
      }
      // Every input, including the first, increments the count and sets the coordinate, so the
      // last file seen decides the position. For example, three inputs for station "A" give
      // Files=3.
      value.inc(e.header().S.SG.point);
    }
    ArrayList<String> stationIDs = new ArrayList<>();
    stationIDs.addAll(stationIDCounts.keySet());
    // Natural String order, so "10" sorts before "9".
    Collections.sort(stationIDs);
    File result = new File(toDir,this.getId()+"."+getExt());
    PrintWriter out = new PrintWriter(result);
    try{
      out.println("StationID,Files,Lat,Lng,SourceFile");
      for(String stationID : stationIDs){
        ExportProjectWorkbenchStationIDFileCount c = stationIDCounts.get(stationID);
        out.println(c.stationID+","+c.files+","+c.coordinate.getLatitude()+","+c.coordinate.getLongitude()+","+c.sourceFilename);
      }
      out.flush();
    }finally{ out.close(); }
    return result;
  }
  
  static class ExportProjectWorkbenchStationIDFileCount {
    public final String stationID;
    public String sourceFilename;
    public int files;

    ExportProjectWorkbenchStationIDFileCount(String sid){
      this.stationID=sid;
      this.files = 0;
    }
    public final LatLongCoordinate coordinate = new LatLongCoordinate();

    /**
     * Called once per input for the station; the count grows by one and the coordinate is set from
     * the given point.
     */
    public void inc(LatLongCoordinate coord){
      files++;
      coordinate.setFrom(coord);
    }
  }
    
}
