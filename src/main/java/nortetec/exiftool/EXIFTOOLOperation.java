/*
 * An operation whose executable is exposed through a typed EXIFTOOL accessor.
 */
package nortetec.exiftool;

import java.io.File;

import nortetec.ffmpeg.CLIExecutableOperation;

public class EXIFTOOLOperation extends CLIExecutableOperation {

    public File getEXIFTOOLExe() {
	return exiftool().exe;
    }
    
    public EXIFTOOL exiftool() {
	return (EXIFTOOL) exe;
    }
}
