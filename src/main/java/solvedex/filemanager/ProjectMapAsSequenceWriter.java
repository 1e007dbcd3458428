/*
 * Writes a small static HTML site for a project's survey sequences: an index page, a shared
 * stylesheet and a table of every station. printFile builds the index with toStrings, then writes
 * surveysequences.css and allstations.html into the index's directory, because both pages refer to
 * those files by bare relative names. The index turns each print-points response into a link that
 * opens its map file in the frame named iframemapname. It also embeds the station table in a
 * second frame. The table merges the points of all responses, sorts them with SortForTable and
 * writes one numbered row per station.
 */
package solvedex.filemanager;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.fieldteam.surveys.SurveySequenceID;
import solvedex.gcfreader.SimpleMapWriter;
import solvedex.gcfreader.extensions.wellalin.ClientIdentifiers;
import solvedex.gcfreader.extensions.wellalin.NumberOfCountersAtStation;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.StationLabelElementField;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProjectMapAsSequenceWriter {

  
  /**
   * Rules are keyed to element ids written by toStrings and toAllStationsTable: headerdiv,
   * ulmenudiv and ulmenu on the index, iframelist and iframemap for the two frames, and tbstations
   * for the station table. Renaming an id on only one side silently drops its styling.
   */
  private List<String> toCSS()
  {
    ArrayList<String> result = new ArrayList<>();
    result.add("html, body {");
    result.add("  font-family: Verdana;");
    result.add("  height: 100%;");
    result.add("  margin: 0px;");
    result.add("}");        
    result.add("#headerdiv {");
    result.add("  position: absolute;");
    result.add("  top: 2px;"); 
    result.add("  left: 70px;");   
    result.add("  z-index: 100;");    
    result.add("}");
    result.add("#ulmenudiv {");
    result.add("  position: absolute;");
    result.add("  top: 120px;"); 
    result.add("  left: 60px;");   
    result.add("  z-index: 100;");    
    result.add("  background: rgba(96, 175, 100, 0.1);");
    result.add("}");        
    result.add("#ulmenu {");
    result.add("  font-size: 12px;");
    result.add("}");
    result.add("#iframelist {");
    result.add("  width: 400px;");
    result.add("  height: 600px;");
    result.add("  border: none;");
    result.add("}");
    result.add("#iframemap {");
    result.add("  width: 100%;");
    result.add("  height: 98%;");
    result.add("}");
    result.add("#tbstations {");
    result.add("  font-size: 11px;");
    result.add("  border: thin silver solid;");
    result.add("  border-collapse: collapse;");    
    result.add("}");
    result.add("#tbstations thead th {");
    result.add("  border-bottom: thin silver solid;");    
    result.add("}");
    result.add("#tbstations th {");
    result.add("  white-space: nowrap;");    
    result.add("}");    
    result.add("#tbstations tbody td {");
    result.add("  border: thin silver solid;");
    result.add("  white-space: nowrap;");    
    result.add("  padding-left: 3px;");
    result.add("  padding-right: 2px;");
    result.add("  text-align: right;");    
    result.add("}");    
    return result;    
  }
  
  private static String getGroupName(RawTrafficDataStation station)
  {
    return station.SL.getStationLabel(StationLabelElementField.groupname);
  }
  
  /**
   * Parses the station's survey sequence ID and returns its sequence-in-day number. Any exception
   * thrown while parsing yields 0, so the Seq. column shows 0 instead of aborting the whole table.
   */
  private static int getSequenceID(RawTrafficDataStation station)
  {
    String seqID = ClientIdentifiers.getSurveySequenceID(station);
    try {
      SurveySequenceID ssid = new SurveySequenceID(seqID);    
      return ssid.sequenceInDay;
    } catch(Exception e) {
      return 0;
    }
  }
  
  private static String getVehicleID(RawTrafficDataStation station)
  {
    return station.ST;
  }
  
  /**
   * Points from every response go into one list, so a station present in two responses gets two
   * rows.
   */
  private List<String> toAllStationsTable(List<SimpleMapWriter.PrintPointsResponse> printPointResponses)
  {
    List<RawTrafficDataStation> allStations = new ArrayList<>();
    for(SimpleMapWriter.PrintPointsResponse response : printPointResponses) {
      allStations.addAll(response.points);
    }
    // Sorting happens before numbering, so the row numbers follow group, then sequence ID, then
    // vehicle order.
    Collections.sort(allStations,new SortForTable());
    ArrayList<String> result = new ArrayList<>();
    result.add("<!DOCTYPE html>");
    result.add("<html>");
    result.add("<head>");
    result.add("  <link rel=\"stylesheet\" type=\"text/css\" href=\"surveysequences.css\">");
    result.add("</head>");
    result.add("<body>");
    result.add("<table id=\"tbstations\">");
    result.add("<thead>");
    result.add("<tr>");
    result.add("<td></td>");    
    result.add("<th>Station ID</th>");
    result.add("<th>Surv.ID</th>");
    result.add("<th>Grp</th>");
    result.add("<th>FldTm</th>");
    result.add("<th>Date</th>");
    result.add("<th>Day</th>");
    result.add("<th>Seq.</th>");
    result.add("<th>Ctrs.</th>");
    result.add("</tr>");
    result.add("</thead>");
    result.add("<tbody>");
    // Row counter for the unlabeled first column, starting at 1 for the first sorted station.
    int i = 1;
    for(RawTrafficDataStation station : allStations) {
      ClientIdentifiers clientIDs = new ClientIdentifiers(station);
      String dateStr = null;
      String dayStr = null;
      // Parsing is repeated per row. If it throws, dateStr and dayStr stay null and toTD renders
      // their cells empty.
      try {
        SurveySequenceID ssid = new SurveySequenceID(clientIDs.getSurveySequenceID());
        dateStr = ssid.getDateStr();
        // The pattern EEE yields the abbreviated weekday name, such as Mon.
        dayStr = RawFmtUtils.simpleDateFormat("EEE").format(ssid.getTime());
      }
      catch(Exception e) {        
        // no valid survey sequence ID: date and day cells stay empty
      }
      result.add("<tr>");
      result.add(toTD(i++));
      // The station ID goes in a th cell, so it acts as the row header rather than a data cell.
      result.add("<th>"+station.SI.getValue()+"</th>");
      result.add(toTD(clientIDs.getSurveyID()));
      result.add(toTD(getGroupName(station)));
      result.add(toTD(getVehicleID(station)));      
      result.add(toTD(dateStr));
      result.add(toTD(dayStr));
      result.add(toTD(getSequenceID(station)));
      result.add(toTD(NumberOfCountersAtStation.get(station)));
      result.add("</tr>");
    }
    result.add("</tbody>");
    result.add("</table>");    
    result.add("</body>");
    result.add("</html>");
    return result;
  }
  
  /**
   * A null value gives an empty cell, "<td></td>". Anything else is written through toString, so
   * the int 3 becomes "<td>3</td>".
   */
  private String toTD(Object value)
  {
    StringBuilder result = new StringBuilder("<td>");
    if( value != null ) result.append(value.toString());
    result.append("</td>");
    return result.toString();
  }
   
  public List<String> toStrings(
    String projectName,
    String showFile,         
    List<SimpleMapWriter.PrintPointsResponse> printPointResponses
    )
  {
    List<String> result = new ArrayList<>();
    result.add("<!DOCTYPE html>");
    result.add("<html>");
    result.add("<head>");
    result.add("  <link rel=\"stylesheet\" type=\"text/css\" href=\"surveysequences.css\">");
    result.add("</head>");
    result.add("<body>");
    result.add("<header id=\"headerdiv\">");
    result.add("<h1>"+projectName+"</h1>");
    result.add("<h2>Survey Sequences</h2>");
    result.add("</header>");    
    result.add("<div id=\"ulmenudiv\">");
    result.add("  <ul id=\"ulmenu\">");
    for(SimpleMapWriter.PrintPointsResponse response : printPointResponses) {
      String linkLabel = null;
      String info = null;
      // A positive date gets the ISO date and weekday appended to the label, for example "A
      // 2020-03-02 Mon". Zero or a negative date leaves only IDofPoints.
      if( response.date > 0 ) {
        linkLabel = response.IDofPoints+" "+RawFmtUtils.ISO8601_DATEONLY_format(response.date) + " "+RawFmtUtils.simpleDateFormat("EEE").format(response.date);        
      }
      else {
        linkLabel = response.IDofPoints;         
      }
      // Distance appears in the info line only when the estimate is positive; otherwise only the
      // station and counter counts are shown.
      if( response.estimatedDistanceKm() > 0 ) {
        info = "Stations: "+response.numberOfStations()+", Counters: "+response.estimatedCounters+", Distance (km): "+response.estimatedDistanceKm();        
      }
      else {
        info = "Stations: "+response.numberOfStations()+", Counters: "+response.estimatedCounters;
      }
      // Only the file name of htmlFile goes into the href, so the link resolves only when the map
      // file sits beside the index page.
      result.add("<li><a target=\"iframemapname\" href=\""+response.htmlFile.getName()+"\">"+linkLabel+"</a><br />"+info+"</li>");
    }    
    result.add("  </ul>");
    // This frame loads allstations.html, which printFile writes next to the index.
    result.add("  <iframe id=\"iframelist\" name=\"iframelistname\" src=\"allstations.html\"></iframe>");
    result.add("</div>");
    // A null showFile gives an empty src, so the map frame starts blank.
    result.add("<iframe id=\"iframemap\" name=\"iframemapname\" src=\""+(showFile != null ? showFile : "")+"\"></iframe>");
    result.add("</body>");
    result.add("</html>");
    return result;    
  }
  
  /**
   * Writes the index first, then the stylesheet, then the station table; an IOException from any
   * write stops the later ones. If surveySequenceIndex has no parent directory, getParentFile
   * returns null and the two extra files resolve against the working directory.
   */
  public void printFile(
    String projectName,
    String showFile,    
    List<SimpleMapWriter.PrintPointsResponse> printPointResponses,  
    File surveySequenceIndex
    ) throws IOException
  {
    List<String> lines = toStrings(projectName, showFile, printPointResponses);
    CopyUtils.storeStrings(lines, surveySequenceIndex);
    File cssFile = new File(surveySequenceIndex.getParentFile(),"surveysequences.css");
    CopyUtils.storeStrings(toCSS(),cssFile);
    File allstationsFile = new File(surveySequenceIndex.getParentFile(),"allstations.html");
    CopyUtils.storeStrings(toAllStationsTable(printPointResponses), allstationsFile);    
  }

  // orders stations by group name, then survey sequence ID, then vehicle ID
  class SortForTable implements Comparator<RawTrafficDataStation>
  {
    /**
     * Null strings are treated as empty, so stations lacking a value sort first. compareTo
     * compares characters lexicographically, so "B" precedes "a" and "10" precedes "9".
     */
    private int compareStrings(String group1, String group2)
    {
      if( group1 == null ) group1 = "";
      if( group2 == null ) group2 = "";
      return group1.compareTo(group2);
    }
    
    private int compareGroupname(RawTrafficDataStation station1, RawTrafficDataStation station2)
    {
      return compareStrings(getGroupName(station1),getGroupName(station2));
    }

    /**
     * Compares the raw sequence ID strings, not the parsed sequence numbers, so ordering follows
     * the text of the ID.
     */
    private int compareSequenceIDs(RawTrafficDataStation station1, RawTrafficDataStation station2)
    {
      String seqID1 = ClientIdentifiers.getSurveySequenceID(station1);
      String seqID2 = ClientIdentifiers.getSurveySequenceID(station2);
      return compareStrings(seqID1,seqID2);
    }
    
    private int compareVehicleIDs(RawTrafficDataStation station1, RawTrafficDataStation station2)
    {
      return compareStrings(getVehicleID(station1), getVehicleID(station2));
    }
            
    @Override
    public int compare(RawTrafficDataStation station1, RawTrafficDataStation station2) 
    {
      // Each key is consulted only when all earlier keys tie. Stations equal on all three return
      // 0, and since Collections.sort is stable they keep their merged order.
      int result = compareGroupname(station1, station2);
      if( result != 0 ) return result;
      result = compareSequenceIDs(station1, station2);
      if( result != 0 ) return result;
      result = compareVehicleIDs(station1, station2);
      if( result != 0 ) return result;      
      return 0;
    }
  }
}
