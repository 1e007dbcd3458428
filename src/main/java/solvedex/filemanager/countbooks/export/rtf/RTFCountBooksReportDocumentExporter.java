/*
 * Exports a report as RTF by passing an HTMLDocument through convertToDocument and writing it with
 * Swing's RTFEditorKit. Static helpers join files and wrap a JPEG in a standalone RTF file at 460
 * by 360 pixels.
 */
package solvedex.filemanager.countbooks.export.rtf;

import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.countbooks.BinaryFileConcatenator;
import solvedex.filemanager.countbooks.ReportDocument;
import solvedex.filemanager.countbooks.ReportPage;
import solvedex.filemanager.countbooks.export.ReportDocumentExporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.rtf.RTFEditorKit;

public class RTFCountBooksReportDocumentExporter implements ReportDocumentExporter {
	
	@Override
	public void init(GCFileManager fm, Object f) throws Exception {}

	@Override
	public void export(ReportDocument report, File output) throws Exception {
		HTMLDocument doc = new HTMLDocument();
		convertToDocument(report,doc);
		store(doc,output);
	}

	private void store(Document doc, File output) throws Exception {
		RTFEditorKit rtf = new RTFEditorKit();
		FileOutputStream out = new FileOutputStream(output);
		try {
			// Writes the document's whole range, from offset 0 through its length.
			rtf.write(out, doc, 0, doc.getLength());
		}
		finally {
			out.close();
		}
	}

	private void convertToDocument(ReportDocument report, HTMLDocument doc) {
		for(ReportPage page : report) {
		}
	}

	public static void concatenateFiles(File outputFile,String ... inputFileNames) throws Exception {
		BinaryFileConcatenator.open(outputFile).appendAll(inputFileNames).close();
	}
	
	public static void createRTFImage(String srcJPEG,File output) throws Exception {
		FileInputStream in = new FileInputStream(srcJPEG);
		// The input stream is closed even if conversion fails.
		try {
			createRTFImageFile(in, output);
		}
		finally {
			in.close();
		}
	}
	
	public static void createRTFImageFile(InputStream jpeg, File output) throws IOException {
		StringBuffer sb = new StringBuffer();
		// true makes the output a complete "{\rtf ...}" file rather than a bare picture group.
		RTFImageFormat im = new RTFImageFormat(sb,true);
		// 460 by 360 pixels becomes goal sizes of 9200 by 7200 twips.
		im.append(jpeg,"jpegblip",460,360);
		FileOutputStream fos = new FileOutputStream(output);
		// The buffer holds only RTF control words, braces and hex digits, encoded with the
		// platform default charset.
		fos.write(sb.toString().getBytes());
		fos.close();
	}
	
}
