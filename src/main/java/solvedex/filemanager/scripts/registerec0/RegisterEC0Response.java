/*
 * Collects each registered file in the order added, and also files it under one of three lists by
 * copy status. The receipt paths and version are set by the caller for ReceiptPrinter.
 */
package solvedex.filemanager.scripts.registerec0;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RegisterEC0Response {
	
	public File outDir;
	public int convertedFiles;
	private final List<RegisteredFileInfo> all = new ArrayList<RegisteredFileInfo>();
	
	/**
	 * Hands out the backing list itself, read-only only by its declared type.
	 */
	public Iterable<RegisteredFileInfo> all() {
		return all;
	}
	
	public int allSize() {
		return all.size();
	}
	public String gcfmVersion;
	public File receiptFileTXT;
	/**
	 * PAU response
	 */
	public File receiptFilePAU;
	public File receiptFileCopyTXT;
	public final List<RegisteredFileInfo> registerFilesOk = new ArrayList<RegisteredFileInfo>();
	public final List<RegisteredFileInfo> registerFilesFail = new ArrayList<RegisteredFileInfo>();
	public final List<RegisteredFileInfo> registerFilesSkip = new ArrayList<RegisteredFileInfo>();
	
	/*
	 * Records the file and also sorts it by its copy status
	 */
	public void add(RegisteredFileInfo regInfo) {
		all.add(regInfo);
		// A null copyStatus makes this enum switch throw before sorting, although the file has
		// already been added to all.
		switch (regInfo.copyStatus) {
			case ok:
				registerFilesOk.add(regInfo);
				break;
			case fail:
				registerFilesFail.add(regInfo);
				break;
			case skip:
				registerFilesSkip.add(regInfo);
				break;
		}
	}
}
