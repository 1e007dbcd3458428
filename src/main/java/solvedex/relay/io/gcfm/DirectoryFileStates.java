/*
 * Counts regular files and passes each one's modification time to the inherited update.
 */
package solvedex.relay.io.gcfm;

import solvedex.traffic.formats.Timeframe;

import java.io.File;

public class DirectoryFileStates extends Timeframe {

	public int count = 0;

	protected void inc(File f) {
		if (!f.isFile()) {
			return;
		}
		count++;
		update(f.lastModified());
	}
}
