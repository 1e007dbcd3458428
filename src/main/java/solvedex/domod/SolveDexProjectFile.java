package solvedex.domod;

import java.io.File;
import java.io.Serializable;

/**
 * A file kept with a project: an image, a video or a project document.
 */
public class SolveDexProjectFile implements Serializable {
	private static final long serialVersionUID = 1L;

	private long ID;
	private String name;
	private File originalDirectory;
	private long createTime;
	private String text;
	public long length;
	public WKProjectFilePurposeEnum purpose;

	public long getID() { return ID; }
	public void setID(long value) { ID = value; }

	public String getName() { return name; }
	public void setName(String value) { name = value; }

	public File getOriginalDirectory() { return originalDirectory; }
	public void setOriginalDirectory(File value) { originalDirectory = value; }

	/**
	 * @return the time the file was made, 0 when unknown
	 */
	public long getTime() { return createTime; }
	public void setCreateTime(long value) { createTime = value; }

	/** a label for the file */
	public String getText() { return text; }
	public void setText(String value) { text = value; }

	/**
	 * Takes the name, directory and length of the file; the time is left as it is.
	 */
	public void set(File f) {
		name = f.getName();
		originalDirectory = f.getAbsoluteFile().getParentFile();
		length = f.length();
	}

	public void copyFrom(SolveDexProjectFile f) {
		ID = f.ID;
		name = f.name;
		originalDirectory = f.originalDirectory;
		createTime = f.createTime;
		text = f.text;
		length = f.length;
		purpose = f.purpose;
	}

	@Override
	public String toString() {
		return name;
	}
}
