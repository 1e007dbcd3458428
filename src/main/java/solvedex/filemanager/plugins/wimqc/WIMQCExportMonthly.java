/*
 * Single-file export with the id "wimqcmonthly" that targets an HTML traffic report; it writes
 * into a subfolder named after that id under the target directory, delegating to a nested helper
 * built with the export's metric-units setting.
 */
package solvedex.filemanager.plugins.wimqc;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;

public class WIMQCExportMonthly extends SingleFileExport {

  @Override
  public String getId() {
    return "wimqcmonthly";
  }

  @Override
  public String getDescription() {
    return "Monthly WIM QC";
  }

  @Override
  public String getOrigin() {
    return null;
  }

  @Override
  public String getExt() {
    return WKFileExportFormatEnum.html.name();
  }

  @Override
  public FileExportMainDataEnum getMainData() {
    return FileExportMainDataEnum.trafficreport;
  }

  /**
   * Accepts every input without checks, so any data reaches doExport.
   */
  protected boolean init(String userParam, RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader) throws Exception {
    return true;
  }

  protected File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir) throws Exception {

    // For a target directory out, the helper gets out/wimqcmonthly, since the id is joined onto
    // toDir.
    File homeDir = new File(toDir, getId());
    
    ExportMonthlyGroupQC emqc = new ExportMonthlyGroupQC(super.useMetricUnits(), homeDir);
    return emqc.export(data, imputedHeader);
  }
  
  static class ExportMonthlyGroupQC {
    
    public ExportMonthlyGroupQC(boolean useMetricUnits, File homeDir) {
    }

    public File export(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader) {
      return null;
    }
  }
}
