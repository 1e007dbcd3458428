package solvedex.domod;

import java.io.File;

/**
 * A report made for one raw counts file.
 */
public interface RawCountsReport {
	File getSource();

	String getKey();

	RawCountsFile getFile();
}
