/*
 * Computes average daily traffic for a file, either over all days or over workdays or weekends
 * only. Every variant first tries the "statsvol_values_dirto" report's "NSEW" series, at index 0,
 * 1 or 2. Only the all-days variant falls back to computing motorized volume divided by the count
 * duration in days.
 */
package solvedex.filemanager.htmltemplates.valuefields;

import solvedex.gcfreader.exports.multi.DailyVolAndTrucks_Multi;
import solvedex.gcftags.GCFValueFieldFormats;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

public class GCFValueField_ADT extends GCFValueField {
  /**
   * Selects the report interval; it defaults to all days when the tag gives no parameter.
   */
  WorkdayParam param = WorkdayParam.all;

  GCFValueField_ADT() {
    this.format = GCFValueFieldFormats.getAsInteger();
  }

  @Override
  public Number doComputeValue(RawTrafficDataPlusFilename file) throws Exception {
    if (param == WorkdayParam.all) {
      // Prefer the value from the report, if there is one:
      Number result = super.getReportValue(file.fileName, "statsvol_values_dirto", "NSEW", 0);
      if (result != null) {
        return result;
      }
      // KLUDGE
      // No report to use. We must do the computation ourselves:
      double days = file.data.header.S.SR.getDurationHours() / 24.0;
      // A zero duration or zero volume skips the fallback and leads to null.
      if (days > 0.0) {
        double VOL = DailyVolAndTrucks_Multi.VolumeMethodOfComputation.motorized.compute(file.data);
        if (VOL > 0.0) {
          return VOL / days;
        }
      }
    }
    if (param == WorkdayParam.workday) {
      return super.getReportValue(file.fileName, "statsvol_values_dirto", "NSEW", 1);
    }
    if (param == WorkdayParam.weekend) {
      return super.getReportValue(file.fileName, "statsvol_values_dirto", "NSEW", 2);
    }
    return null;
  }

  @Override
  protected void applyParam(String p) throws Exception {
    // Matching ignores case, so "Workday" selects workday; an unknown name throws and aborts field
    // creation.
    param = WorkdayParam.valueOf(p.toLowerCase());
  }

}
