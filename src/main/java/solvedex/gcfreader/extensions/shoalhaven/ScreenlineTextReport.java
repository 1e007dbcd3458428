/*
 * Turns one screenline result into popup text lines. The lines cover the site and batch header,
 * station labels, analysis week, AD/AWD/BD counts, V85, HV shares and directional split. Null
 * entries mark paragraph breaks. Values that depend on direction appear only for directions whose
 * hasDirection is true.
 */
package solvedex.gcfreader.extensions.shoalhaven;

import solvedex.domod.DecimalFormatEnum;
import solvedex.gcfreader.exports.multi.dailyscreenline.CSV_ResultLine;
import solvedex.gcfreader.exports.multi.dailyscreenline.OneLineForDirValues;
import solvedex.gcfreader.extensions.wellalin.ClientIdentifiers;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.StationLabelElementField;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.function.Function;

public class ScreenlineTextReport  implements Function<CSV_ResultLine, String[]> {

  @Override
  public String[] apply(CSV_ResultLine t) {
    // Fourteen entries; the HV entry is null when the first direction has none, which adds one
    // more break.
    String[] result=new String[]{
      this.toBatchInfo(t.getStation()),
      this.toStationInfoLine(t.getStation()),
      null, //paragraph
      this.toNameValue("Analysis Week", this.toAnalysisWeek(t)),
      null, //paragraph
      this.toNameValue("AD", this.getInt(t.ADT) + " veh/day"),
      this.toNameValue("AWD", this.getInt(t.weekday) + " veh/day"),
      this.toNameValue("BD", Integer.toString(this.getInt(t.BD.value)), this.formatDate(t.BD.date, "d/M/yyyy", "EEEE")),
      null, //paragraph
      this.toNameValue("V85", t.DirN_E.hasDirection() ? toV85Element(t.DirN_E.V85, t.DirN_E.Dir) :null,t.DirS_W.hasDirection() ? toV85Element(t.DirS_W.V85, t.DirS_W.Dir):null),
      null, //paragraph
      t.DirN_E.hasDirection()?this.toNameValue("HV",this.toClass3Above(t.Dir0), this.toClass4Above(t.Dir0)):null, 
      null, //paragraph
      this.toNameValue("Split",  t.DirN_E.hasDirection()?toSplitElement(t.DirN_E.splitPct, t.DirN_E.Dir):null,t.DirS_W.hasDirection()?toSplitElement(t.DirS_W.splitPct, t.DirS_W.Dir):null),
    };
    return result;
  }

  /**
   * Moves the end time back one day, so an end at the start of the next day shows the last day
   * included. Both ends print as d/M/yyyy with a short weekday.
   */
  private String toAnalysisWeek(CSV_ResultLine t) {
    GregorianCalendar gcEnd = RawFmtUtils.newGregorianCalendar(t.endTime);
    gcEnd.add(Calendar.DAY_OF_MONTH, -1);
    return this.formatDate(t.startTime, "d/M/yyyy", "EEE") + " to " + this.formatDate(gcEnd.getTimeInMillis(), "d/M/yyyy", "EEE");
  }

  private String toClass3Above(OneLineForDirValues t) {
    // A null share gives null, which the two-value toNameValue drops.
    if(t.HV3_12==null)return null;
    return DecimalFormatEnum.df1.apply(t.HV3_12) + "% (Class 3 and above)";
  }

  private String toClass4Above(OneLineForDirValues t) {
    if(t.HV4_12==null)return null;
    return DecimalFormatEnum.df1.apply(t.HV4_12) + "% (Class 4 and above)";
  }

  private String toBoundDir(ChannelDirEnum dir) {
    return "(" + dir.shortLabel + "B)";
  }

  private String toSplitElement(Number splitFraction, ChannelDirEnum dir) {
    // The value is formatted with df1, then "% " and the bound tag, e.g. a shortLabel of "N" gives
    // "(NB)".
    return DecimalFormatEnum.df1.apply(splitFraction.doubleValue()) + "% " + this.toBoundDir(dir);
  }

  private String toV85Element(Number V85, ChannelDirEnum dir) {
    return Integer.toString(this.getInt(V85)) + " km/h " + this.toBoundDir(dir);
  }

  private String formatDate(long date, String dmy, String dayOfWeek) {
    // Formats the same instant twice, once as the date and once as the weekday, which goes in
    // parentheses.
    String dateStr = RawFmtUtils.simpleDateFormat(dmy).format(date);
    String dayStr = RawFmtUtils.simpleDateFormat(dayOfWeek).format(date);
    return dateStr + " (" + dayStr + ")";
  }

  private int getInt(Number n) {
    // Null counts print as 0 and fractions are cut off, so 57.9 becomes 57.
    return n != null ? n.intValue() : 0;
  }

  private String toBatchInfo(RawTrafficDataStation station) {
    ClientIdentifiers ci=new ClientIdentifiers(station);
    // Produces "Site <asset id>/Batch <group name>".
    return "Site " +  ci.getAssetID() + "/Batch " + station.SL.getStationLabel(StationLabelElementField.groupname);
  }

  private String toStationInfoLine(RawTrafficDataStation station) {
    return toCSVLine(station.SL.getStationLabel(StationLabelElementField.pathname), station.SL.getStationLabel(StationLabelElementField.description), station.SL.getStationLabel(StationLabelElementField.urbanareaname));
  }

  private String toCSVLine(String... values) {
    StringBuilder result = new StringBuilder();
    for (String v : values) {
      // The separator depends on the builder's length, so an empty first value adds no comma
      // before the second; null values print as "null".
      if (result.length() > 0) {
        result.append(", ");
      }
      result.append(v);
    }
    return result.toString();
  }

  private String toNameValue(String name, String value1, String value2) {
    // Drops whichever side is null and joins two present values with ", "; when both are null the
    // result reads "name = null".
    if (value2 == null) {
      return this.toNameValue(name, value1);
    }
    if (value1 == null) {
      return this.toNameValue(name, value2);
    }
    return this.toNameValue(name, value1 + ", " + value2);
  }

  private String toNameValue(String name, String value) {
    return name + " = " + value;
  }
}
