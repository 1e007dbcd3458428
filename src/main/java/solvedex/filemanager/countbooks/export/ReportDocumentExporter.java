/*
 * Exporter contract: init takes the file manager and an untyped options object; export writes a
 * report document to an output file.
 */
package solvedex.filemanager.countbooks.export;

import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.countbooks.ReportDocument;

import java.io.File;

public interface ReportDocumentExporter {

	void init(GCFileManager fileManager, Object options) throws Exception;

	void export(ReportDocument doc, File out) throws Exception;
	
}
