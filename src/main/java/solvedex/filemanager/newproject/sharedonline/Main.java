/*
 * Wizard for importing a shared project. It asks the file manager for the shared-project selection
 * and shows that response in a sharing popup for the project document format. It builds no inputs
 * object, and running without a UI does nothing.
 */
package solvedex.filemanager.newproject.sharedonline;

import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.SharedDocFormat;
import solvedex.filemanager.newproject.NewProjectWizard;
import solvedex.filemanager.newproject.ProjectMacroInputs;

import java.util.Map;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

public class Main extends NewProjectWizard {

    @Override
    public ProjectMacroInputs getUserInputs(Map<String, Object> commonContext) throws Exception {
        // The response is fetched first because the popup call below takes it as an argument.
        GCFileManager.SharingResponse response = gcfm.onUserSelectedSharedProject();
        
        
        this.gcfm.popupWindows.showSharingSelection("Import Project", SharedDocFormat.gcfreaderproject, response);
        
        return null;
        
    }

    @Override
    public boolean executeNoUI(ProjectMacroInputs inputs, Map<String, Object> commonContext, Predicate<Object> consumer, DoublePredicate progress) throws Exception {
        // Reports false without touching any of its arguments.
        return false;
    }
    
    
}
