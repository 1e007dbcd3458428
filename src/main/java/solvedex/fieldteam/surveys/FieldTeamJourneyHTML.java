/*
 * Renders a journey as an HTML fragment: a style block, a heading with the journey date and user,
 * one table of start records and station visits, and a second table for unplaced events if any.
 * Every row goes through toRow, which always emits four cells (station, title, time, value), so
 * header rows pass time 0 to leave the time cell empty.
 */
package solvedex.fieldteam.surveys;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

public class FieldTeamJourneyHTML
{
  public void print(FieldTeamJourney journey, File f) throws FileNotFoundException
  {
    // The writer is closed, and so flushed, when printing ends; the PrintWriter overload leaves
    // closing to its caller.
    try(PrintWriter out = new PrintWriter(f))
    {
      print(journey, out);
    }
  }

  public void print(FieldTeamJourney journey, PrintWriter out)
  {
    out.println("<style>");
    out.println("  .tbvisit {");
    out.println("    font-family: Verdana;");
    out.println("    font-size: 12px;");
    out.println("    border-collapse: collapse;");
    out.println("  }");
    out.println("  .trvisit td {");
    out.println("    padding-top: 10px;");
    out.println("    padding-left: 3px;");
    out.println("    border-top: thin silver solid;");
    out.println("    background-color: #E0E0E0;");
    out.println("  }");
    out.println("  .tbvisit td {");
    out.println("    padding-left: 3px;");
    out.println("  }");

    out.println("  .tberr {");
    out.println("    border-top: thin red solid;");
    out.println("  }");
    out.println("  .trfail td {");
    out.println("    color: red;");
    out.println("    background-color: #FFE0E0;");
    out.println("  }");
    out.println("</style>");
    // A journey with no visits has time 0, so the heading shows the date of epoch 0 in the default
    // time zone.
    out.println("<h1>"+EventFileCodec.newSimpleDateFormat("yyyy-MM-dd").format(journey.getTime())+" "+escapeHtml(journey.getUserID())+"</h1>");
    out.println("<table class=\"tbvisit\">");
    
    if(journey.startVehicle.size() > 0)
    {
      // The START label row is followed by one row per startvehicle event showing only its time.
      out.println(toRow(null, null,0,"START", null));
      for(FieldTeamEvent fte: journey.startVehicle)
      {
        out.println(toRow(null, null, fte.getTime(), null, null));
      }
    }
    else
    {
      out.println(toRow(null, null, 0,null, "NO START RECORD"));
    }
    
    for(FieldTeamJourney.VisitStation visit: journey.visits)
    {
      printStationVisit(visit, out);
    }
    
    out.println("</table>");
    
    if(journey.unknownLocation != null)
    {
      out.println("<h2>Unknown Messages</h2>");
      out.println("<table class=\"tbvisit tberr\">");
      for (FieldTeamEvent fte : journey.unknownLocation.allEvents()){
        // Each row shows the event's target, time, activity, and its details joined to its
        // location by a space.
        out.println(toRow(null, escapeHtml(fte.getTargetID()), fte.getTime(), escapeHtml(fte.getActivityID()), escapeHtml(fte.details+" "+fte.location)));
      }
      out.println("</table>");
    }
  }

  private void printStationVisit(FieldTeamJourney.VisitStation visit, PrintWriter out)
  {
    String toTime = formatTime(visit.departAt());
    StringBuilder TO = new StringBuilder();
    // Only a non-zero departure time adds text; for example, a departure at 14:05 yields the value
    // "to 14:05".
    if(toTime != null) TO.append("to "+toTime);

    out.println(toRow("trvisit",escapeHtml(visit.getStationID()), visit.getTime(),null, TO.length() > 0 ? escapeHtml(TO.toString()) : null));
    
    if(visit.failuretype != null)
    {
      // The bold markup is a literal and is not escaped; only the failure details go through
      // escapeHtml.
      out.println(toRow("trfail", null,0,"<b>FAIL</b>", escapeHtml(visit.failuretype.details)));
    }
    if(visit.hasStationEdits())
    {
      // When any edit exists, all three rows print, with an empty value cell for each edit that is
      // absent.
      out.println(toRow(null, null, 0,"speed",visit.speed != null ? escapeHtml(visit.speed.details) : null));
      out.println(toRow(null, null, 0,"surfacetype",visit.surfacetype != null ? escapeHtml(visit.surfacetype.details) : null));
      out.println(toRow(null, null, 0,"counters",visit.numcounters != null ? escapeHtml(visit.numcounters.details) : null));
    }
    if(visit.photos.size() > 0)
    {
      out.println(toRow(null, null, 0,"PHOTOS", null));
      for(FieldTeamEvent fte: visit.photos)
      {
        out.println(toRow(null, null, fte.getTime(), null, escapeHtml(fte.getFilename())));            
      }
    }
    if(visit.scanin.size() > 0)
    {
      out.println(toRow(null, null, 0,"SCAN IN", null));
      for (FieldTeamEvent fte : visit.scanin){
        out.println(toRow(null, null, fte.getTime(), null, escapeHtml(fte.getTargetID())));
      }
    }
    if(visit.scanout.size() > 0)
    {
      out.println(toRow(null, null, 0,"SCAN OUT", null));
      for (FieldTeamEvent fte : visit.scanout){
        out.println(toRow(null, null, fte.getTime(), null, escapeHtml(fte.getTargetID())));
      }
    }
    if(visit.rawdata.size() > 0){
      out.println(toRow(null, null, 0,"DATA FILES", null));
        for (FieldTeamEvent fte : visit.rawdata){
          out.println(toRow(null, null, fte.getTime(), null, escapeHtml(fte.getFilename())));
        }
    }
    String to = visit.departTo();
    // The arrow entity is added after escaping so that it renders as an arrow; the target ID
    // itself is escaped.
    if(to != null) out.println(toRow(null, "&rarr; "+escapeHtml(to), 0, null, null));
  }

  /**
   * Null passes through as null, which toRow turns into an empty cell; for example, "A&B<1>"
   * becomes "A&amp;B&lt;1&gt;".
   */
  private static String escapeHtml(String value)
  {
    if(value == null) return null;
    StringBuilder b = new StringBuilder(value.length());
    for(char c: value.toCharArray())
    {
      switch(c)
      {
        case '<': b.append("&lt;"); break;
        case '>': b.append("&gt;"); break;
        case '&': b.append("&amp;"); break;
        case '"': b.append("&quot;"); break;
        case '\'': b.append("&#39;"); break;
        default: b.append(c);
      }
    }
    return b.toString();
  }

  private String formatTime(long value)
  {
    // 0 stands for no time and gives null, which leaves the cell empty; other values show as hours
    // and minutes in the default time zone.
    if(value == 0) return null;
    return EventFileCodec.newSimpleDateFormat("HH:mm").format(value);
  }

  private String toRow(String trClassname, String stationID, long time, String title, String value)
  {
    // The class name is inserted unescaped; only constant names are passed to it in this class.
    StringBuilder result = new StringBuilder(trClassname==null?"<tr>":"<tr class=\""+trClassname+"\">");
    append(stationID, result);
    append(title, result);
    append(formatTime(time), result);
    append(value, result);
    result.append("</tr>");
    return result.toString();
  }

  private void append(String value, StringBuilder result)
  {
    result.append("<td>");
    if(value != null) result.append(value);
    result.append("</td>");
  }
}
