/*
 * Supplies a fixed HTML table template and its CSS rules for a listing, using the two hooks of
 * ListingTemplateBuilder. addCSS registers right-aligned number cells and a grey, underlined
 * header row for the tb_example_listing table. setTemplate hands the element three line lists: the
 * opening table with a ten-column header row, one body row of tag strings, and the closing tag. It
 * builds everything in code and does not read the includes directory it is given.
 */
package solvedex.filemanager.countbooks.quickreports;

import solvedex.filemanager.countbooks.TOCDocument;
import solvedex.filemanager.countbooks.TOCListingTemplateElement;
import solvedex.filemanager.htmltemplates.DataValueTagDecoder;
import solvedex.filemanager.htmltemplates.HeaderTagDecoder;

import java.io.File;
import java.util.ArrayList;

public class ExampleListingTemplateBuilder extends ListingTemplateBuilder
{

  @Override public void addCSS(TOCDocument doc)
   { 
     // Cells marked tdnumber are right-aligned with a thin left border; the body row below uses
     // this class for its last four cells.
     doc.addCSSFragment(".tdnumber", "text-align: right;", "border-left: thin silver solid;" );
     // The selector targets only header cells inside a table of class tb_example_listing, so other
     // tables in the document keep their own header look.
     doc.addCSSFragment(".tb_example_listing thead th", "background-color: #E0E0E0;"
         , "border-bottom: thin silver solid;");
   }
   
  @Override public void setTemplate( File fH, TOCListingTemplateElement newObject)
   {
    ArrayList<String> HEAD = new ArrayList<>();
    HEAD.add("<table class=\"tb_example_listing\">");
    HEAD.add("<thead>");
    HEAD.add("<tr>");
    HEAD.add("  <th>Station ID</th>");
    HEAD.add("  <th>Region</th>");
    HEAD.add("  <th>Route</th>");
    HEAD.add("  <th>Road</th>");
    HEAD.add("  <th>City</th>");
    HEAD.add("  <th>Description</th>");
    HEAD.add("  <th>Speed limit (mph)</th>");
    HEAD.add("  <th>ADT</th>");
    HEAD.add("  <th>% Trucks</th>");
    HEAD.add("  <th>Duration</th>");
    HEAD.add("</tr>");
    HEAD.add("</thead>");
    
    ArrayList<String> BODY = new ArrayList<>();
    // The body holds exactly one row with ten cells, in the same order as the ten header columns,
    // so adding or removing a column means changing both lists.
    BODY.add("<tr>");
    BODY.add("  <th style=\"white-space: nowrap;\">"+HeaderTagDecoder.MAKE_TAG("SI")+"</th>");
    BODY.add("  <td>"+HeaderTagDecoder.MAKE_TAG("SL_regionname")+"</td>");
    BODY.add("  <td>"+HeaderTagDecoder.MAKE_TAG("SL_pathid")+"</td>");
    BODY.add("  <td>"+HeaderTagDecoder.MAKE_TAG("SL_pathname")+"</td>");
    BODY.add("  <td>"+HeaderTagDecoder.MAKE_TAG("SL_urbanareaname")+"</td>");
    BODY.add("  <td>"+HeaderTagDecoder.MAKE_TAG("SL_description")+"</td>");
    BODY.add("  <td class=\"tdnumber\">"+HeaderTagDecoder.MAKE_TAG("SL_speedlimit","mph")+"</td>");
    BODY.add("  <td class=\"tdnumber\">"+DataValueTagDecoder.MAKE_TAG("ADT",null)+"</td>");
    BODY.add("  <td class=\"tdnumber\">"+DataValueTagDecoder.MAKE_TAG("TRUCKS_pct","0.0")+"</td>"); 
    BODY.add("  <td class=\"tdnumber\">"+DataValueTagDecoder.MAKE_TAG("DURATION","dayhr")+"</td>");
    BODY.add("</tr>");
 
    ArrayList<String> POST = new ArrayList<>();
    POST.add("</table>");
    
    // Head, body and closing lists are passed in that order; the file argument fH is never read.
    newObject.setHTMLTemplate(HEAD, BODY, POST);
   }  
  
}
