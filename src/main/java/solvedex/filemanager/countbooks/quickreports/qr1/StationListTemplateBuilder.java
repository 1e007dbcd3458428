/*
 * Fills a listing element with a table of class tbstationlist around the lines of the
 * report1_tbstationlist header and body files in the includes directory; no file is given for
 * closing lines.
 */
package solvedex.filemanager.countbooks.quickreports.qr1;

import solvedex.filemanager.countbooks.TOCListingTemplateElement;
import solvedex.filemanager.countbooks.quickreports.ListingTemplateBuilder;

import java.io.File;

public class StationListTemplateBuilder extends ListingTemplateBuilder
{

  
  @Override
  public void setTemplate(File includesDir, TOCListingTemplateElement result) 
    throws Exception
   {
     setHTMLTemplateFromTableData(includesDir
         ,"tbstationlist"
         ,"report1_tbstationlist_header.xml"
         ,"report1_tbstationlist_body.xml"
         , null, result);
   }
  
}
