/*
 * Gives a file's close date, taken from the shared helper in `GCFValueField_OPENDATE` and
 * formatted as a date, "MMMM dd" by default. It shows "n/a" when no date is available.
 */
package solvedex.filemanager.htmltemplates.valuefields;

import solvedex.gcftags.GCFValueFieldFormats;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

public class GCFValueField_CLOSEDATE extends GCFValueField {

  GCFValueField_CLOSEDATE() {
    this.format = GCFValueFieldFormats.getDate("MMMM dd");
  }

  @Override
  public Number doComputeValue(RawTrafficDataPlusFilename file) throws Exception {
    return GCFValueField_OPENDATE.getCloseDate_KLUDGE(file);
  }

  @Override
  public void applyFormat(String f) throws Exception {
    this.format = GCFValueFieldFormats.getDate(f);
  }

  /**
   * Replaces the base null result so that templates display "n/a" instead of nothing.
   */
  @Override
  public String getNullValue() {
    return "n/a";
  }
}
