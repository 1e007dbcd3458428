/*
 * Visits the raw count headers of a project and gives each file whose header SR field is unset the
 * recount tag, with the reason "Too small".
 */
package solvedex.filemanager.newproject.ccsvalidation;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.filemanager.WKTagIDs;
import solvedex.filemanager.newproject.NewProjectWizard;
import solvedex.project.PsSingleProject;
import solvedex.project.RawTrafficDataHeaderReceiver;

public class ReceiveFileAndAddTag implements RawTrafficDataHeaderReceiver {
	final PsSingleProject project;
	NewProjectWizard parent;
	
	ReceiveFileAndAddTag(NewProjectWizard wizard, PsSingleProject proj) {
		parent = wizard;
		project = proj;
	}
	
	@Override
	public ReceiveResponse receive(RawTrafficDataPlusFilenameAndTags file) {
		// Files without a set start time are tagged for recount
		if (!file.header().S.SR.isSet()) {
			try {
				project.tags().setValue(file.fileName, WKTagIDs.recount.ordinal(), true, "Too small");
			} catch (Exception e) {
				// The error goes to the wizard and iteration carries on with the next file.
				parent.handleError(e);
			}
		}
		return ReceiveResponse.normal;
	}

	@Override
	public boolean onStart(int numberOfFiles) {
		// Accepts any file count.
		return true;
	}
}
