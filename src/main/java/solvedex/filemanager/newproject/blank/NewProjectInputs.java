/*
 * Carries the project from the blank-project dialog in getUserInputs to createProject, unchanged.
 */
package solvedex.filemanager.newproject.blank;

import solvedex.filemanager.newproject.ProjectMacroInputs;
import solvedex.project.PsSingleProject;

public class NewProjectInputs implements ProjectMacroInputs {
	protected final PsSingleProject project;
	protected NewProjectInputs(PsSingleProject ps) { 
		project = ps;
	}

}
