/*
 * Builds a document with a summary page holding one timeframe fragment, then a per-station section
 * with a table page for each parseable standard report of the project, in report order.
 */
package solvedex.filemanager.countbooks.quickreports;

import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.countbooks.TOCDocument;
import solvedex.filemanager.countbooks.TOCEachStationSection;
import solvedex.formats.reports.NumericReportID;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.config.WebLocalFiles;

import java.util.List;

public class ReportForExcelOnly extends QuickReport
{

  @Override
  public String getTitle() { return "All Current Tables"; }

  @Override
  public TOCDocument build(GCFReaderApplication engine, GCFileManagerCurrentProject currentProject
      , WebLocalFiles webLocalFiles)
    throws Exception
    {
      TOCDocument result = new TOCDocument(null);
      
      // The timeframe fragment is placed at row 1, column 1 of its page layout.
      result.addSummarySection().addElementPage().addTimeframeFragment().layout.setRC(1, 1);
      
      TOCEachStationSection es = result.addEachStationSection(null);
      List<NumericReportID> ids = getCurrentChartIDs(currentProject);
      for (NumericReportID fragmentID : ids)
       {
         // Pages are keyed by the report id's name, and true is passed as the second argument.
         es.addTablePage(fragmentID.name(),true); 
       }
  
      return result;
    }

}
