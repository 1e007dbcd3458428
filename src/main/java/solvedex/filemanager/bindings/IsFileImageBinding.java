/*
 * True when FileHasImageFunction finds no image file for the selected file. The function is
 * rebuilt on each recomputation with the current project's key files, or with null when no project
 * is open.
 */
package solvedex.filemanager.bindings;

import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.gcfreader.FileHasImageFunction;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;
import java.util.function.Function;

public class IsFileImageBinding extends GCFMBooleanBinding {

	public IsFileImageBinding(GCFileManager gcfm) {
		super(gcfm);
	}

	protected boolean computeValue(FilesTableRowWrapper_File f) {
		GCFileManagerCurrentProject p = gcfm.getCurrentProject();
		// Only the file selection is a dependency, so a project change alone does not trigger
		// recomputation.
		Function<RawTrafficDataPlusFilename, File> fhi = new FileHasImageFunction(gcfm.engine, p!=null? p.getKeyFiles() : null);
		return fhi.apply(f) == null;
	}
}
