/*
 * Gives a count's duration in milliseconds, read from the station header, and formats it in hours
 * by default or in a unit named by the tag's format.
 */
package solvedex.filemanager.htmltemplates.valuefields;

import solvedex.gcftags.GCFValueFieldFormats;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

public class GCFValueField_DURATION extends GCFValueField {

  GCFValueField_DURATION() {
    this.format = GCFValueFieldFormats.getTimeDuration("hr");
  }

  @Override
  public Number doComputeValue(RawTrafficDataPlusFilename file) throws Exception {
    long msecs = file.data.header.S.SR.getDuration();
    // A zero or negative duration is treated as no value, so the formatter is skipped and the base
    // class returns null.
    return msecs > 0 ? msecs : null;
  }

  @Override
  public void applyFormat(String f) throws Exception {
    this.format = GCFValueFieldFormats.getTimeDuration(f);
  }

}
