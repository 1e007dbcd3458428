/*
 * Hands ImagePrinter the element's local image path, or null when the element's source file is
 * missing.
 */
package solvedex.filemanager.countbooks.export.html;

import solvedex.filemanager.countbooks.ReportElement;

public class ScenePrinter extends ImagePrinter {

	@Override
	protected String getPath(ReportElement reportElement) {
		if (!reportElement.srcFileExists()) return null;
		return reportElement.imageLocalPath;
	}
	
}
