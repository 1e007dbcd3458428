/*
 * Returns the average peak volume from the "statsvol_values_dirto" report's "NSEW" series. A
 * parameter of am or pm selects the matching peak category, and all, the default, uses index 0.
 */
package solvedex.filemanager.htmltemplates.valuefields;

import solvedex.formats.reports.numeric.statsvol_values_dirto;
import solvedex.gcftags.GCFValueFieldFormats;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

public class GCFValueField_AVGPEAKVOL extends GCFValueField {

  private TimeParam param = TimeParam.all;

  public GCFValueField_AVGPEAKVOL() {
    this.format = GCFValueFieldFormats.getAsInteger();
  }

  @Override
  public Number doComputeValue(RawTrafficDataPlusFilename file) throws Exception {
    return super.getReportValue(file.fileName, "statsvol_values_dirto", "NSEW", param.StatsVolParamID);
  }

  @Override
  protected void applyParam(String p) throws Exception {
    // Matching ignores case, and an unrecognised value keeps the current setting (all by default)
    // rather than failing.
    try {
    param = TimeParam.valueOf(p.toLowerCase());
    } catch (Exception e) { /*ignore*/ }
  }

  enum TimeParam {
    /**
     * The report interval index equals the ordinal of the matching `StatCategory` constant.
     */
    am(statsvol_values_dirto.StatCategory.AMAvgPeak.ordinal()),
    pm(statsvol_values_dirto.StatCategory.PMAvgPeak.ordinal()),
    all(0);
    public final int StatsVolParamID;
    TimeParam(int p) { StatsVolParamID = p; }
  }

}
