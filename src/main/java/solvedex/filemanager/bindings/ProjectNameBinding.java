/*
 * A string binding for the project name: it follows the project property, takes the current
 * project's PsSingleProject, or null when no project is open, and formats it with
 * ProjectNameFormat, which then receives null too.
 */
package solvedex.filemanager.bindings;

import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.ProjectNameFormat;
import solvedex.project.PsSingleProject;

import javafx.beans.binding.StringBinding;

public class ProjectNameBinding extends StringBinding {

	private final ProjectNameFormat pnf = new ProjectNameFormat();
	private final GCFileManager gcfm;
	public ProjectNameBinding (GCFileManager gcfm) {
		this.gcfm = gcfm;
		bind(gcfm.getUIState().getProject());
	}

	@Override
	protected String computeValue() {
		GCFileManagerCurrentProject p = gcfm.getCurrentProject();
		final PsSingleProject project = p!=null?p.getPs():null;
		return pnf.apply (project);
	}

}
