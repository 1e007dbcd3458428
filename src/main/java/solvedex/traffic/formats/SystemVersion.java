package solvedex.traffic.formats;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The FV record: the version of the file format, the program (and version) that produced the file
 * and the files it was made from. Written as {@code FV <formatVersion>,<producer>[,<source>...]}.
 */
public class SystemVersion {
	public int formatVersion = FORMAT_VERSION.CURRENT;
	public String producerVersion;
	public final List<String> sourceFilenames = new ArrayList<>();

	public void addSource(String filename) {
		sourceFilenames.add(filename);
	}

	public void addSourceFile(File f) {
		addSource(f.getName());
	}

	/** The first source file name, or null if there is none. */
	public String getFirstSourceFilename() {
		return sourceFilenames.isEmpty() ? null : sourceFilenames.get(0);
	}

	public void copyFrom(SystemVersion src) {
		formatVersion = src.formatVersion;
		producerVersion = src.producerVersion;
		sourceFilenames.clear();
		sourceFilenames.addAll(src.sourceFilenames);
	}

	public String write() {
		StringBuilder b = new StringBuilder().append(formatVersion).append(',').append(producerVersion == null ? "" : producerVersion);
		for (String s : sourceFilenames) b.append(',').append(s);
		return b.toString();
	}

	public void read(String text) {
		String[] p = text.split(",", -1);
		formatVersion = Integer.parseInt(p[0].trim());
		producerVersion = p.length > 1 ? p[1] : null;
		sourceFilenames.clear();
		for (int i = 2; i < p.length; i++) sourceFilenames.add(p[i]);
	}
}
