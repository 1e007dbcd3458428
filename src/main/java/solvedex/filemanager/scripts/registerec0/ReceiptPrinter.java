/*
 * Writes two receipt files for a registration response: a tab-separated text log, then a PAU
 * registry file. Each is opened fresh, and closed in a finally block even when writing fails. If
 * the text file cannot be opened, the PAU file is not written.
 */
package solvedex.filemanager.scripts.registerec0;

import java.io.FileNotFoundException;
import java.io.PrintWriter;

/**
 * If want more exotic than tab separated values, consider apache commons csv
 * 
 */
public class ReceiptPrinter {
	
	public ReceiptPrinter() {
	}
	
	public void print(RegisterEC0Response response) throws FileNotFoundException {
		printTXT(response);
		printPAU(response);
	}
	
	private void printTXT(RegisterEC0Response response) throws FileNotFoundException {
		// Creates any missing parent folders first, since PrintWriter cannot create them. The path
		// must have a parent component.
		response.receiptFileTXT.getParentFile().mkdirs();
		PrintWriter txtOut = new PrintWriter(response.receiptFileTXT);
		try {
			for (RegisteredFileInfo f : response.all()) {
				for (Object o : f.toLogFields()) {
					if (o != null) {
						txtOut.print(o.toString());
					}
					// The tab follows every field, null or not, so columns stay aligned and each
					// line ends with a tab.
					txtOut.print('\t');// no null fields
				}
				txtOut.println();
			}
		} finally {
			txtOut.close();
		}
	}
	
	private void printPAU(RegisterEC0Response response) throws FileNotFoundException {
		response.receiptFilePAU.getParentFile().mkdirs();
		PrintWriter pauOut = new PrintWriter(response.receiptFilePAU);
		try {
			pauOut.println("# Raw file receipt and registration created by GC File Manager " + response.gcfmVersion);
			pauOut.println("# " + response.allSize() + " files");
			for (RegisteredFileInfo f : response.all()) {
				pauOut.println(f.toTrafficServerPAUFileRegistry());
			}
			// A second pass, so all registry lines come before any error lines in the file.
			for (RegisteredFileInfo f : response.all()) {
				if (f.hasError()) {
					pauOut.println(f.toTrafficServerPAUError());
				}
			}
		} finally {
			pauOut.close();
		}
	}
}
