/*
 * Base for the report kinds that each produce a TOCDocument for the current project. Subclasses
 * supply a title and implement the three-argument build. The two-argument build takes the engine
 * and local web files from a GCFileManager and forwards to it. Helpers create a document titled
 * with the project name and turn the project's standard report names into NumericReportID values.
 */
package solvedex.filemanager.countbooks.quickreports;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.countbooks.TOCDocument;
import solvedex.formats.reports.NumericReportID;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.config.WebLocalFiles;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public abstract class QuickReport
{

  public Predicate<RawTrafficDataPlusFilenameAndTags> fileFilter;
  
  public abstract String getTitle();
  
  public abstract TOCDocument build(GCFReaderApplication engine, GCFileManagerCurrentProject currentProject
      , WebLocalFiles webLocalFiles)
    throws Exception;
  
  public TOCDocument build(GCFileManager gcfm, GCFileManagerCurrentProject currentProject)
    throws Exception
   {
     return build(gcfm.engine, currentProject, gcfm.webLocalFiles());
   }
  
  
  public boolean requiresLogin() { return false; };
  
  protected TOCDocument newDocument( GCFileManagerCurrentProject currentProject)
   { 
     TOCDocument result = new TOCDocument(null);
     result.setTitle(currentProject.getProjectName());
     return result;
   }
  
  
  protected List<NumericReportID> getCurrentChartIDs( GCFileManagerCurrentProject currentProject)
    throws Exception
    {
      ArrayList<NumericReportID> result = new ArrayList<>();
      // Names the NumericReportID constructor rejects are dropped. The result keeps the project's
      // order and can be shorter than its report list, or empty.
      for (String t : currentProject.getReports().getStandardReportsForProject())
      {
        NumericReportID nrid = null;
        try {
          nrid = new NumericReportID(t);
          result.add(nrid);
        } catch (Exception e)
        { // report ids that cannot be parsed are skipped
        }
      }
      return result;
    }
  
  
  
}
