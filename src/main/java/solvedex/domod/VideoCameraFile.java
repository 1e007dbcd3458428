package solvedex.domod;

import java.io.File;

/**
 * A video file as listed by a camera or a file listing: its name, time and size.
 */
public class VideoCameraFile {
	protected String fileName;
	/** start time in milliseconds */
	public long date;
	public long size;
	private File originalDirectory;

	public VideoCameraFile() {
	}

	public VideoCameraFile(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() { return fileName; }

	public File getOriginalDirectory() { return originalDirectory; }
	public void setOriginalDirectory(File value) { originalDirectory = value; }

	@Override
	public String toString() {
		return fileName;
	}
}
