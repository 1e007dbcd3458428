/*
 * Base for macros that also create a project; the defaults create none, do nothing after creation
 * and name no column set, so ProjectMacro.show returns false unless createProject is overridden.
 */
package solvedex.filemanager.newproject;

import solvedex.project.PsSingleProject;

import java.util.Map;
import java.util.function.DoublePredicate;

public abstract class NewProjectWizard extends ProjectMacro<ProjectMacroInputs>
{
	public PsSingleProject createProject(final ProjectMacroInputs inputs, final Map<String,Object> commonContext, final DoublePredicate progress) throws Exception { return null; }

	protected void afterCreate(final ProjectMacroInputs inputs, final PsSingleProject project, final Map<String,Object> commonContext) throws Exception { }

	public String getWorkbenchColumnSet() { return null; }
}
