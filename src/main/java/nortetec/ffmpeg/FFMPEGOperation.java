/*
 * Gives ffmpeg operations typed access to their FFMPEG command builder.
 */
package nortetec.ffmpeg;

import java.io.File;

public class FFMPEGOperation extends CLIExecutableOperation {

public File getFFMPEGExe() {
	return ffmpeg().exe;
}
	public FFMPEG ffmpeg() {
		return (FFMPEG)exe;
	}

}
