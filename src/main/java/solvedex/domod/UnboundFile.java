package solvedex.domod;

import java.io.File;

/**
 * A file kept with a project that is not bound into its count data.
 */
public class UnboundFile {

	/**
	 * The kind of unbound file; each kind after "other" has its own sub directory.
	 */
	public enum UnboundFileType {
		other(), image(".jpg", ".jpeg", ".png", ".gif", ".bmp"), video(".mp4", ".avi", ".mov", ".mkv");

		private final String[] extensions;

		UnboundFileType(String... ext) {
			extensions = ext;
		}

		public boolean recognizedFilename(String fileName) {
			if (fileName == null) return false;
			if (extensions.length == 0) return true;
			String lower = fileName.toLowerCase();
			for (String e : extensions) {
				if (lower.endsWith(e)) return true;
			}
			return false;
		}
	}

	private final File source;
	public final UnboundFileType fileType;

	public UnboundFile(File source, UnboundFileType type) {
		this.source = source;
		this.fileType = type;
	}

	public File getSourceFile() { return source; }

	public String getName() { return source.getName(); }

	@Override
	public String toString() { return getName(); }
}
