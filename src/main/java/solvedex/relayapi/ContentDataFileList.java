package solvedex.relayapi;

import java.util.ArrayList;

public class ContentDataFileList extends ArrayList<ContentDataFile> {
	private static final long serialVersionUID = 1L;

	/** total length of the files whose length is known */
	public long bytes() {
		long result = 0;
		for (ContentDataFile f : this) {
			if (f.file_length != null) result += f.file_length;
		}
		return result;
	}

	/** total length in whole megabytes */
	public long mbytes() {
		return bytes() / (1024L * 1024L);
	}
}
