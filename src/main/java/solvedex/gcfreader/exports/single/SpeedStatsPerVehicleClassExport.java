/*
 * Describes a plain-text speed-statistics export, with one column set per vehicle class, that
 * works on traffic-report data. It has the id "statsspeed_values_vclass_txt" and a null origin.
 * Its doExport returns null instead of a File.
 */
package solvedex.gcfreader.exports.single;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;

public class SpeedStatsPerVehicleClassExport extends GCFM_SingleFileExport {
  
  @Override
  public String getExt() {
    return WKFileExportFormatEnum.txt.name();
  }

  @Override
  public FileExportMainDataEnum getMainData() { return FileExportMainDataEnum.trafficreport; }


  /**
   * A null origin, as in the sibling exports.
   */
  @Override public String getOrigin() { return null; }
  @Override public String getId() { return "statsspeed_values_vclass_txt"; }

  @Override
  public String getDescription() {return "Speed Statistics for each Vehicle Class";}

  protected File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir) throws Exception {
    return null;
  }

  
    
}
