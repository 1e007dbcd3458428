/*
 * Writes the headers of all inputs into one GeoJSON file by handing the whole input iterable to
 * GeoJsonFeatureCollectionPrinter, which writes to the result file. The printer is closed in a
 * finally block, so the file is closed even when printing fails part way through.
 */
package solvedex.gcfreader.exports.multi;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.GeoJsonFeatureCollectionPrinter;

import java.io.File;

public class HeaderExport_GeoJSON_Multi extends MultiFileExport {

  @Override public String getId() {
    return "geojson_gcfheaders";
  }

  @Override public String getDescription() {
    return "All File Headers GeoJSON";
  }

  @Override public String getOrigin() { return null;}

  @Override public String getExt(){ return "json";}

  @Override public FileExportMainDataEnum getMainData(){ return FileExportMainDataEnum.header; }

  @Override public boolean getNeedsBodyData(){ return false; }

  @Override protected File doExport(FileExportContext context, Iterable<MultiFileExportData> data, File toDir, MultiFileExportCallback callback) throws Exception {
    File result = newFile(toDir);
    GeoJsonFeatureCollectionPrinter printer = new GeoJsonFeatureCollectionPrinter(result,true);
    try{
      printer.printFiles(data);
    }finally{ printer.close(); }
    return result;
  }
}
