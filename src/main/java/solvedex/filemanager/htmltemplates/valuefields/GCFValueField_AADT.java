/*
 * Looks up the stored AADT statistic for one year in a file whose tallies each cover a year. It
 * works only when the station has a bidirectional channel, or one with an undefined direction. It
 * then returns the AADT of the first tally on that channel whose start falls in the requested
 * year. The year comes from the tag parameter, and the default output is an integer.
 */
package solvedex.filemanager.htmltemplates.valuefields;

import solvedex.gcftags.GCFValueFieldFormats;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleTallyRec;

public class GCFValueField_AADT extends GCFValueField {

  /**
   * Year to match against each tally's start; this stays 0 if no parameter is given.
   */
  public int year;

  GCFValueField_AADT() {
    this.format = GCFValueFieldFormats.getAsInteger();
  }

  @Override
  public Number doComputeValue(RawTrafficDataPlusFilename file) throws Exception {
    // Files whose tallies are not yearly yield no value.
    if (file.data.header.T.TD != TallyDurationEnum.year) {
      return null;
    }
    ChannelData channelToUse = getBidirectionalChannel(file.data.header.S);
    if (channelToUse == null) {
      // Without a bidirectional channel the stored AADT stats are likely to
      // represent only part of the total AADT.
      return null;
    }
    for (VehicleTallyRec t : file.data.tallies()) {
      if (t.channelID != channelToUse.getChannelID()) {
        continue;
      }
      int yearOfRec = RawFmtUtils.getYear(t.getTimeActualStart());
      // The first matching record wins; later records from the same year are not considered.
      if (yearOfRec == this.year) {
        return t.trafficmonitoring.aadt;
      }
    }
    return null;
  }

  @Override
  protected void applyFormat(String f) throws Exception {
    this.format = GCFValueFieldFormats.getFormat(f);
  }

  /**
   * Returns the first channel that is bidirectional or has an undefined direction, in
   * `getAllChannels` order, or null if there is none.
   */
  protected static ChannelData getBidirectionalChannel(RawTrafficDataStation S) {
    for (ChannelData ch : S.getAllChannels()) {
      if(ch.toIsBidirectional() || ch.to1.getDir() == ChannelDirEnum.undefined) {
        // Bidirectional or undefined direction
        return ch;
      }
    }
    return null;
  }

  @Override
  protected void applyParam(String p) throws Exception {
    // The parameter is parsed as a double and truncated, so "2019" and "2019.0" both become 2019.
    this.year = (int)Double.parseDouble(p);
  }
}
