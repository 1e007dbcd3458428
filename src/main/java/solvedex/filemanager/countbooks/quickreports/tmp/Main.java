/*
 * Registers a login-only "Traffic Management Plan" report whose build returns a new project
 * document and ignores the engine and the local files.
 */
package solvedex.filemanager.countbooks.quickreports.tmp;

import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.countbooks.TOCDocument;
import solvedex.filemanager.countbooks.quickreports.QuickReport;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.config.WebLocalFiles;

public class Main  extends  QuickReport {

   @Override
    public String getTitle() {
        return "Traffic Management Plan";
    }
    
    @Override
    public boolean requiresLogin() {
        return true;
    }

    @Override
    public TOCDocument build(GCFReaderApplication engine, GCFileManagerCurrentProject currentProject, WebLocalFiles webLocalFiles) throws Exception {
        // The document comes from the base class's newDocument with no sections added here, so the
        // output is exactly what that method gives.
        TOCDocument  result = newDocument(currentProject);
          
        return  result;
    }
    
}
