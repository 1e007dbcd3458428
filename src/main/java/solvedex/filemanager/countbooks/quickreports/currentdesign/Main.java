/*
 * Report titled Current Design that reads an existing document instead of assembling one: when
 * called with a GCFileManager, it returns the document read from the count books storage file.
 */
package solvedex.filemanager.countbooks.quickreports.currentdesign;

import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.countbooks.TOCDocument;
import solvedex.filemanager.countbooks.quickreports.QuickReport;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.config.WebLocalFiles;

public class Main extends QuickReport
{

  @Override
  public String getTitle() { return "Current Design"; }

  @Override
  public TOCDocument build(GCFReaderApplication engine, GCFileManagerCurrentProject currentProject
      , WebLocalFiles webLocalFiles)
    throws Exception
   {
    return null;
   }

  
  
  @Override
  public TOCDocument build(GCFileManager gcfm, GCFileManagerCurrentProject currentProject) 
    throws Exception
   {
    // Overriding this entry point means the GCFileManager path never reaches the three-argument
    // build above.
    return gcfm.getCountBooks().storage_file.read(null);
   }
  
  
  
  
}
