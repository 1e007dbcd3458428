/*
 * Resolves download file names to files through the parent project's file index. It keeps no state
 * of its own beyond that parent reference.
 */
package solvedex.project.impl;

import solvedex.project.PsProjectDownloads;
import solvedex.ps.ProjectFileIndex;

import java.io.File;

public class PsProjectDownloadsImpl implements PsProjectDownloads {

	private final PsSingleProjectImpl parent;

	protected PsProjectDownloadsImpl(PsSingleProjectImpl parent) {
		 this.parent=parent;
	}
	
	@Override
	public File getDownloadFile(String filename) {
		 ProjectFileIndex pfi = parent.getProjectIndex();
		 return pfi.getDownloadData(filename);
	}

}
