/*
 * Returns the annual average directional split for one year, or its complement, from a file whose
 * tallies each cover a year. The parameter holds a year and a flag joined by '|', and the default
 * output has three decimal places.
 */
package solvedex.filemanager.htmltemplates.valuefields;

import com.vaultagemedia.io.StringTool;

import solvedex.gcftags.GCFValueFieldFormats;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleTallyRec;

public class GCFValueField_ANNUALDIR extends GCFValueField {

  private int year;
  /**
   * True returns the stored split; false returns one minus it.
   */
  private boolean actualOrInvers;

  public GCFValueField_ANNUALDIR() {
    this.format = GCFValueFieldFormats.getAsDecimalFormat("0.000");
  }

  @Override
  public Number doComputeValue(RawTrafficDataPlusFilename file) throws Exception {
    if (file.data.header.T.TD != TallyDurationEnum.year) {
      return null;
    }
    // Uses the first tally from the matching year on any channel.
    for (VehicleTallyRec vtr : file.data.tallies()) {
      int yearOfRec = RawFmtUtils.getYear(vtr.getTimeActualStart());
      if (yearOfRec != year) {
        continue;
      }
      if (actualOrInvers)
        return vtr.trafficmonitoring.averageDirSplit;
      // Example: a stored split of 0.6 with the flag false gives 0.4.
      return 1.0 - vtr.trafficmonitoring.averageDirSplit; // assumes only 2 directions
    }
    return null;
  }

  @Override
  protected void applyParam(String p) throws Exception {
    // A parameter of "2020|true" sets the year to 2020 and returns the stored split.
    String[] yearDir = StringTool.split(p, '|');
    year = Integer.parseInt(yearDir[0]);
    actualOrInvers = Boolean.parseBoolean(yearDir[1]);
  }

  @Override
  protected void applyFormat(String f) throws Exception {
    this.format = GCFValueFieldFormats.getAsDecimalFormat(f);
  }

}
