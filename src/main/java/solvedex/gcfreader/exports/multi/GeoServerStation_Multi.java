/*
 * Writes a text file with a header line followed by one line per input, describing each station
 * for GeoServer. For each input, a GeoServerStationPoint is filled from its header, measurement
 * type and device type values are added from helper classes, and the point is formatted by
 * GeoServer_StationExport.
 */
package solvedex.gcfreader.exports.multi;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcf.export.multi.GeoServerStationPoint;
import solvedex.gcf.export.multi.GeoServer_StationExport;
import solvedex.gcfreader.DeviceTypeHelper;
import solvedex.gcfreader.MeasurementTypeHelper;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.io.File;
import java.io.PrintWriter;

public class GeoServerStation_Multi extends MultiFileExport {

  @Override public String getId(){
    return "geoserver_stations";
  }

  @Override public String getDescription(){ return "Geoserver Stations"; }

  @Override public String getExt(){ return WKFileExportFormatEnum.txt.name();}

  @Override public String getOrigin(){ return null;}

  @Override public boolean getNeedsBodyData(){ return false; }

  @Override public FileExportMainDataEnum getMainData(){ return FileExportMainDataEnum.header; }

  @Override protected File doExport(FileExportContext context, Iterable<MultiFileExportData> data, File toDir, MultiFileExportCallback callback) throws Exception{
    File result = newFile(toDir);
    GeoServer_StationExport exporter = new GeoServer_StationExport();
    PrintWriter out = new PrintWriter(result);
    try{
      out.println(GeoServer_StationExport.toHeaderLine());
      // Site IDs follow iteration order starting at 1, one per input, not per station. Two inputs
      // with the same station ID get IDs 1 and 2.
      int siteID = 0;
      for(MultiFileExportData d : data){
        siteID++;
        // When the user parameter has a value, its string form is put in front of the station ID.
        // A parameter "X" with station "123" gives "X123".
        String stationID = context.getUserParam().hasValue()?context.getUserParam()+d.getStationID():d.getStationID();
        GeoServerStationPoint point = toGSPoint(siteID,stationID,d.header());
        String line = exporter.toString(point);
        out.println(line);
      }
      out.flush();
    }finally{ out.close(); }
    return result;
  }

  /**
   * The measurement and device types are assigned after set(header), so they hold the helpers'
   * values whatever set filled in.
   */
  private GeoServerStationPoint toGSPoint(int siteID, String stationID, RawTrafficDataHeader header){
    GeoServerStationPoint point = new GeoServerStationPoint(siteID,stationID);
    point.set(header);
    point.attributes.meastype = MeasurementTypeHelper.getValue(header);
    point.attributes.devtype = DeviceTypeHelper.getValue(header);
    return point;
  }
}
