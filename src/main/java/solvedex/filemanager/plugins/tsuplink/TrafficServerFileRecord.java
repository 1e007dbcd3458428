/*
 * Base for rows that describe one local file tracked for upload. Most getters delegate to the
 * wrapped UploadedFileRegistryRecord, and the file type is fixed at construction. Subclasses
 * override getters where they hold better data. A checked flag starts true, and getIgnore reports
 * its negation.
 */
package solvedex.filemanager.plugins.tsuplink;

import java.io.File;
import java.util.Date;

import javafx.beans.property.SimpleBooleanProperty;

public abstract class TrafficServerFileRecord {

	protected final UploadedFileRegistryRecord f;
	private final RecognizedFileTypeEnum ft;
	public final String getID()
	{
		return f.getID();
	}

	protected TrafficServerFileRecord(RecognizedFileTypeEnum ft, UploadedFileRegistryRecord fr) {
		this.ft=ft;
		this.f=fr;
	}

	/**
	 * True only for a non-null, non-empty parent dir. The base getParentDir returns null, so only
	 * a subclass that overrides it can make this true.
	 */
	public final boolean hasParentDir() {
		String p=getParentDir();
		if(p==null) {
			return false;
		}

		return p.length()>0;
	}

	public String getParentDir() {
		return null;
	}

	public final File getSourceFile()
	{
		// Returns null when no registry record was given. Getters here that use f directly do not
		// make this check.
		return f!=null ? f.getSourceFile() : null;
	}

	public final RecognizedFileTypeEnum getFileType() {
		return ft;
	}

	public String getStationID() {
		return f.getStationID();
	}

	public String getFileExt() {
		return f.getFileExt();
	}

	public String getFilename() {
		return f.getName();
	}

	public Date getDate() {
		// Uses the file's last-modified time. It needs getSourceFile to return a file, not null.
		return new Date(getSourceFile().lastModified());
	}

	public Long getSize() {
		return f.getSourceFileLength();
	}

	private final SimpleBooleanProperty checked = new SimpleBooleanProperty(true);

	public Boolean getIgnore() {
		return !checked.getValue();
	}

	public SimpleBooleanProperty getChecked() { return checked; }

	public String getTags() {
		return null;
	}

	public QCStatusEnum getQCStatus() {
		return f.getQCStatusEnum();
	}

	public FileUploadStatusEnum getUploadStatusEnum() {
		return f.getUploadStatusEnum();
	}

	public String getUploadStatus() {
		FileUploadStatusEnum result = getUploadStatusEnum();
		// WAITING maps to null, which leaves the status cell blank. Any other status is shown by
		// its enum name, for example the name of the matching constant.
		if(result==FileUploadStatusEnum.WAITING) {
			return null;
		}
		return result.name();
	}

	public String getQCSummary() {
		return f.getQCSummary();
	}

	public String getQCDetails() {
		return f.getQCDetails();
	}

	public String getUploadResult() {
		return f.getUploadResult();
	}
}
