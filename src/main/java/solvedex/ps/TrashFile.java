/*
 * Names one numbered version of a trashed file as the original name, a dot and the index, inside a
 * folder, and forwards file operations to that path. createFrom reverses the naming by splitting
 * at the last dot: report.txt.3 gives original report.txt and index 3.
 */
package solvedex.ps;

import com.vaultagemedia.io.ByteUtils;

import solvedex.domod.SimpleIncrementCounter;

import java.io.File;

public class TrashFile extends SimpleIncrementCounter {

	public final String originalName;
	private final File dir;

	public TrashFile(File dir, String originalFileName, int ind) {
		super(ind);
		this.dir = dir;
		originalName = originalFileName;
	}

	public static TrashFile createFrom(File versionFile) {
		return createFrom(versionFile.getParentFile(), versionFile.getName());
	}

	/**
	 * A name without a dot makes substring throw, and a non-numeric suffix makes parseInt throw.
	 */
	public static TrashFile createFrom(File dir, String versionName) {
		int pos = versionName.lastIndexOf('.');
		String originalFileName = versionName.substring(0, pos);
		int index = Integer.parseInt(versionName.substring(pos + 1));
		return new TrashFile(dir, originalFileName, index);
	}

	public int getIndex() {
		return super.getValue();
	}

	public String getName() {
		return originalName + "." + getValue();
	}

	public File getSrc() {
		return new File(dir, this.toString());
	}

	public long lastModified() {
		return getSrc().lastModified();
	}

	public long length() {
		return getSrc().length();
	}

	public boolean delete() {
		return getSrc().delete();
	}

	public boolean exists() {
		return getSrc().exists();
	}

	public boolean renameTo(File rawDataFile) {
		return getSrc().renameTo(rawDataFile);
	}

	/**
	 * MD5 checksum of the version's file; errors from reading it propagate to the caller.
	 */
	public String getCheckSum() throws Exception {
		return ByteUtils.MD5.getChecksum(getSrc());
	}

	@Override
	public String toString() {
		return getName();
	}
}
