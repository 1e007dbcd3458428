/*
 * Signals that loading a raw file took too long, keeping that file and the time its load took; the
 * message gives the file count, name and size.
 */
package solvedex.project.impl;

import java.io.File;

public class TooLongToLoadFileException extends Exception {

	private static final long serialVersionUID = 1L;

	public final File rawFile;
	public final long lastFileTimeTaken;
	
	public TooLongToLoadFileException(File rawFile,int count, long lastFileTimeTaken) {
		super("File " + count + " took too long to load. " + rawFile.getName() + " [size=" + rawFile.length() + "]");
	
		this.rawFile = rawFile;
		this.lastFileTimeTaken = lastFileTimeTaken;
	}

}
