/*
 * A boolean binding on the project property: true only when a current project exists and its
 * PsSingleProject is set, and false when there is no project.
 */
package solvedex.filemanager.bindings;

import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.GCFileManagerCurrentProject;

import javafx.beans.binding.BooleanBinding;

public class IsProjectValidBinding extends BooleanBinding {

	private final GCFileManager gcfm;
	
	private IsProjectValidBinding (GCFileManager gcfm) {
		this.gcfm = gcfm;
		bind(gcfm.getUIState().getProject());
	}

	@Override
	protected boolean computeValue() {
	GCFileManagerCurrentProject p = gcfm.getCurrentProject();
		if (p==null) { return false; }
		return (p.getPs()!=null);
	}

}
