/*
 * Blank-project wizard: getUserInputs opens a dialog that itself yields the project, and
 * createProject just returns that project. Non-UI execution does nothing.
 */
package solvedex.filemanager.newproject.blank;

import solvedex.filemanager.newproject.NewProjectWizard;
import solvedex.filemanager.newproject.ProjectMacroInputs;
import solvedex.project.PsSingleProject;

import java.util.Map;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

/**
 * It will always show a graphical form.
 */

    
public class Main extends NewProjectWizard {
	    
	/**
	 * Returns null when the dialog yields no project; otherwise wraps the project for
	 * createProject.
	 */
	@Override
    public NewProjectInputs getUserInputs(Map<String,Object> context) throws Exception {
		PsSingleProject ps = gcfm.popupWindows.showNewBlankProject();
		if(ps==null) return null;
		else
			return new NewProjectInputs(ps);
    }
	
	@Override
	public boolean usePopupForm() { return false; }
	
	@Override
	public PsSingleProject createProject(ProjectMacroInputs inputs, Map<String ,Object> context, DoublePredicate progress) throws Exception {
		// inputs must be the NewProjectInputs made by getUserInputs, because any other type fails
		// the cast.
		NewProjectInputs npi = (NewProjectInputs)inputs;
		return npi.project;
	}
	
	@Override
    public boolean executeNoUI(ProjectMacroInputs inputs, Map<String,Object> commonContext, 
    		Predicate<Object> consumer, DoublePredicate progress) throws Exception {
		
		// Reports success without using any of its arguments.
		return true;
	}	
	
}
