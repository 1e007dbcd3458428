// Stand-in for the outside connectorapi library: a file to upload, with the folder name it is filed under on the server.
package connectorapi.client;

import java.io.File;

public class PostedFile {
	public final File file;
	/** May be null. */
	public final String parentDir;

	public PostedFile(File file, String parentDir) {
		this.file = file;
		this.parentDir = parentDir;
	}

	public long length() {
		return file.length();
	}
}
