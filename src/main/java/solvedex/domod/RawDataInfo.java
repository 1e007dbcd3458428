/*
 * Summary of a raw data file within a project; the file ID is stored in the inherited uniqueID.
 */
package solvedex.domod;

import java.io.File;

/**
 * Summary information about a raw data file.
 */
public class RawDataInfo extends GCObject {

	private static final long serialVersionUID = 1L;

	public long projectID;

	public long size;

	public long created;

	public String description;

	public String localName;

	public RawDataInfo(long projid) {
		projectID = projid;
	}

	public RawDataInfo(long projid,File f) {
		this(projid);
		this.setOriginalFile(f);

	}

	/**
	 * Copies the file's name, last-modified time and length in bytes; File returns 0 for both
	 * numbers when the file does not exist.
	 */
	public void setOriginalFile(File f) {
		localName = f.getName();
		created = f.lastModified();
		size = f.length();
	}

	public long getFileID() {
		return super.uniqueID;
	}

	public void setFileID(long value) {
		super.uniqueID = value;
	}

}
