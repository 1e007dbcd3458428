/*
 * Base class for objects that fill a TOCListingTemplateElement with a template and may add CSS to
 * a TOCDocument. Subclasses implement setTemplate, usually by calling
 * setHTMLTemplateFromTableData. That method wraps lines read from optional pre, body and post
 * files inside a table element, lets replaceBodyData substitute the body, and then stores the
 * three lists on the element. setJSONTemplateFromTableData instead parses a tabulator file and
 * stores its column titles and first data set as tabular data.
 */
package solvedex.filemanager.countbooks.quickreports;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.filemanager.countbooks.TOCDocument;
import solvedex.filemanager.countbooks.TOCListingTemplateElement;
import solvedex.formats.reports.NumericReportDataTabulatorDecoder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class ListingTemplateBuilder
{
  
  /**
   * Appends every line of the named file to result; a null name or a missing file leaves result
   * unchanged and returns false.
   */
  private boolean addFileContentsToList(File includesDir, String fileName, List<String> result)
   throws IOException
   {
     if (fileName==null) return false;
     File fH = new File(includesDir, fileName);
     if (!fH.exists()) return false;
     List<String> lines = CopyUtils.loadStrings(fH);
     result.addAll(lines);
     return true;
   }

    protected final void setTemplatesFromResourceDir(File includesDir
       , String preFilename, String bodyFilename, String postFilename
       , List<String> pre, List<String> body, List<String> post)
     throws IOException
     {
       // Each part is optional: a null or absent file adds nothing, so each list keeps only what
       // the caller already put in it.
       addFileContentsToList(includesDir, preFilename, pre);
       addFileContentsToList(includesDir, bodyFilename, body);
       addFileContentsToList(includesDir, postFilename, post);
     }
    
    public abstract void setTemplate(File includesDir, TOCListingTemplateElement result)
    throws Exception;
    
    protected final void setHTMLTemplateFromTableData(File includesDir
     , String tableClassname, String preFilename, String bodyFilename, String postFilename
     , TOCListingTemplateElement result)
     throws Exception
     {
      ArrayList<String> pre = new ArrayList<>();
      pre.add("<table class=\""+tableClassname+"\">");
      List<String> body = new ArrayList<>();
      ArrayList<String> post = new ArrayList<>();
      // File lines go between the opening tag added above and the closing tag added next, so the
      // file contents always sit inside the table even when every file is missing.
      setTemplatesFromResourceDir(includesDir, preFilename, bodyFilename, postFilename, pre, body, post);
      post.add("</table>");
      
      List<String> altBody = replaceBodyData(body);
      // A null from the hook keeps the body read from the file; any other list replaces it
      // completely.
      if (altBody!=null) { body = altBody; }
      
      result.setHTMLTemplate(pre, body, post);
      
     }    
    
    protected final void setJSONTemplateFromTableData(File includesDir
     , String tableClassname, String jsonFilename 
     , TOCListingTemplateElement result)
     throws Exception
     {
       File f = new File(includesDir, jsonFilename);
       // Without the file the element is left untouched and no error is raised.
       if (!f.exists()) return;
       
       NumericReportDataTabulatorDecoder d = new NumericReportDataTabulatorDecoder();
       NumericReportDataTabulatorDecoder.TabulatorFileData data = d.parse(f);
       // Only data set 0 is used, and null is passed as the third argument.
       result.setTabularData(data.getColumnTitles(), data.getDataValues(0), null);
     }  
    
    
    /**
     * Override point for subclasses; the default null means the file body is used as read.
     */
    protected List<String> replaceBodyData(List<String> body) { return null; }
    
    public void addCSS(TOCDocument doc) { };
  
  
}
