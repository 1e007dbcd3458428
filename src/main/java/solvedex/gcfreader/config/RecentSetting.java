/*
 * Keeps small named values as one-line text files under the parent's intelligent cache directory,
 * one file per name. Names go through a file-name sanitiser before use. The typed getters parse
 * the first line and fall back to a default when the file is missing or unreadable.
 */
package solvedex.gcfreader.config;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.SafeFileNameOperator;
import solvedex.gcfreader.GCFReaderConfiguration;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;
import java.util.function.UnaryOperator;

public class RecentSetting extends GCFReaderConfigurationParented {
	private final UnaryOperator<String> safeFilename = new SafeFileNameOperator();

	public RecentSetting(GCFReaderConfiguration p) {
		super(p);
	}

	private File storeRoot() {
		return parent.getIntelligentCache();
	}

	public void set(String name, String value) throws Exception {
		name = safeFilename.apply(name);

		File f = new File(storeRoot(), name);
		// Creates only the immediate parent directory, not a whole chain; if the file still cannot
		// be opened, the PrintWriter constructor throws.
		f.getParentFile().mkdir();

		PrintWriter out = new PrintWriter(f);
		try {
			// A null value is written as an empty line.
			out.println(value != null ? value : "");
		} finally {
			out.close();
		}
	}

	public void set(String name, File value) throws Exception {
		set(name, value.getAbsolutePath());
	}

	public void set(String name, int value) throws Exception {
		set(name, Integer.toString(value));
	}

	public void set(String name, Long value) throws Exception {
		set(name, Long.toString(value));
	}

	public int incInt(String name) throws Exception {
		// A missing or unparsable value reads as 0, so the first call stores and returns 1.
		int currentValue = getInt(name);
		currentValue++;
		set(name, currentValue);
		return currentValue;
	}

	public String get(String name) {
		name = safeFilename.apply(name);

		File f = new File(storeRoot(), name);
		if (!f.exists()) {
			return null;
		}
		try {
			List<String> lines = CopyUtils.loadStrings(f, true);
			// Only the first line is used; an empty file or a read error gives null.
			return lines.size() > 0 ? lines.get(0) : null;
		} catch (Exception e) {
			return null;
		}
	}

	public boolean getBoolean(String name) {
		String value = get(name);
		if (value == null) {
			return false;
		}
		try {
			// parseBoolean does not throw; anything other than "true", ignoring case, gives false.
			return Boolean.parseBoolean(value);
		} catch (Exception e) {
			return false;
		}
	}
	
	public int getInt(String name) {
		String value = get(name);
		if (value == null) {
			return 0;
		}
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return 0;
		}
	}
	
	public File getFile(String name) {
		String value = get(name);
		return value==null ? null : new File(value);
	}
	
	public Long getLong(String name) {
		String value = get(name);
		// Long.valueOf throws NumberFormatException on a non-numeric stored value, unlike getInt,
		// which falls back to 0.
		return value==null ? null : Long.valueOf(value);
	}
}
