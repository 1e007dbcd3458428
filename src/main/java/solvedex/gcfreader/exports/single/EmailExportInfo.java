/*
 * Produces an .eml message with the raw count file attached, outside the usual export flow.
 * canExport always returns a cannot-export record with message 129, so init in
 * GCFM_SingleFileExport throws before any export, and doExport returns null. The work is done
 * through exec from GCFReaderExporter.HackToWorkAroundExportEmail instead. It parses the raw file
 * name, builds a MailToRec from the project and has a reflectively loaded email writer write it to
 * a file named after the station ID.
 */
package solvedex.gcfreader.exports.single;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.GCFReaderExporter;
import solvedex.gcfreader.MailToRec;
import solvedex.gcfreader._GCFEmailWriter;
import solvedex.project.PsSingleProject;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;

/**
 * Exports a ready-to-send email with the raw count file attached.
 */
public class EmailExportInfo
extends GCFM_SingleFileExport
implements GCFReaderExporter.HackToWorkAroundExportEmail {
	

	@Override
	public String getId() {
		return "email";
	}

	@Override
	public String getDescription() {
		return "Email";
	}

	@Override
	public String getExt() {
		return "eml";
	}

	@Override
	public String getOrigin() {
		return null;
	}

	@Override
	public FileExportMainDataEnum getMainData() {
		// This export declares the header as its main data instead of the raw count.
		return FileExportMainDataEnum.header;
	}

	@Override
	public SingleFileExport.CannotExportData canExport(RawTrafficDataPlusFilename data,
			RawTrafficDataHeader imputedHeader) {
		return createCannotExportData(data,
				129, this.getId());
	}

	protected File doExport(RawTrafficDataPlusFilename data,
			RawTrafficDataHeader imputedHeader, File toDir) throws Exception {
		return null;
	}

	@Override
	public File exec(String productName, PsSingleProject proj, String rawFileName, File outputFolder) throws Exception {
		RawTrafficDataFilename
		gcRawFilename = new RawTrafficDataFilename(rawFileName);
		return printEML(productName, proj,
				gcRawFilename, rawFileName, outputFolder);
	}

	public File printEML(String productName, PsSingleProject proj, RawTrafficDataFilename gcRawFilename,
			String rawFileName, File toDir)
	throws Exception {
		MailToRec
		mtRec = getRawFileMailToRec(productName, proj, rawFileName);
		File result = null;
		try {
			// Resolves to the inherited two-argument newFile, so the name is exactly the station
			// ID plus ".eml".
			result = CSVTallies_SingleFileExport.newFile(toDir, gcRawFilename.getStationID() + ".eml");
			_GCFEmailWriter
			emailWriter = (_GCFEmailWriter)
			Class.forName("solvedex.filemanager.email.impl.GCFEMLWriter").newInstance();
			emailWriter.writeEmail(mtRec, rawFileName, result);
		} catch(Exception ex) {
			// On any failure, a file that was already created is deleted, and the exception is
			// then rethrown unchanged.
			if (result != null)
				result.delete();
			throw ex;
		}
		return result;
	}
	
	public MailToRec getRawFileMailToRec(String productName, PsSingleProject proj, String rawFileName) throws Exception {
		File
		rawFile = proj.counts().getBoundRawCountFile(rawFileName);

		MailToRec
		result = new MailToRec();
		result.subject = "EXAMPLECO Data File " + rawFile.getName();
		result.body = "\n" + "Sent from " + productName + ".\n" + "Visit https://exampleco.example/downloads/gcfreader/windows";
		// If the bound file is not on disk, the attachment is null instead of a path to a missing
		// file.
		result.attachment = rawFile.exists() ? rawFile.getAbsolutePath() : null;
		return result;
	}

}
