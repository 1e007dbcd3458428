/*
 * Fills a listing element with a table of class tbstationinfo around the lines of the
 * report1_tbstationinfo header and body files in the includes directory; no file is given for
 * closing lines.
 */
package solvedex.filemanager.countbooks.quickreports.qr1;

import solvedex.filemanager.countbooks.TOCListingTemplateElement;
import solvedex.filemanager.countbooks.quickreports.ListingTemplateBuilder;

import java.io.File;

public class StationInfoTemplateBuilder extends ListingTemplateBuilder
{

  @Override
  public void setTemplate(File includesDir, TOCListingTemplateElement result) 
    throws Exception
   {
     setHTMLTemplateFromTableData(includesDir
         ,"tbstationinfo"
         ,"report1_tbstationinfo_header.xml"
         ,"report1_tbstationinfo_body.xml"
         , null, result);
   }
  
  
}
