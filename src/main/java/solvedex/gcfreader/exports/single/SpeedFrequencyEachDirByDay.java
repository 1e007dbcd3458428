/*
 * Declares a CSV speed-frequency export on raw count data, refused with code 122 when the header's
 * VV is not recording. Its doExport only builds and returns the output File, named by newFile from
 * the target directory, this export and the station ID.
 */
package solvedex.gcfreader.exports.single;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;

public class SpeedFrequencyEachDirByDay extends GCFM_SingleFileExport  {
  
    
  @Override public String getId() { return "csv_speedfreq"; }
  @Override public String getDescription()   { return "Speed frequency by direction"; }
  
  @Override
  public String getOrigin() {return null;
  }
  
  @Override
  public String getExt() {return WKFileExportFormatEnum.csv.name();
  }

  @Override
  public FileExportMainDataEnum getMainData() { return FileExportMainDataEnum.rawcount;
  }
  
  
  @Override
  public SingleFileExport.CannotExportData canExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader) {
    // Returning null means the data can be exported.
    if (!data.header().VV.isRecording()) return createCannotExportData(data, 122, data.header());
    return null;
  }
  

  

  protected File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir)
      throws Exception {
    
    // The null argument is passed to newFile unchanged.
    File result = newFile(toDir, this, data.getStationID(), null);
    return result; 
    
  }

}
