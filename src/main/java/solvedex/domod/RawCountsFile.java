/*
 * Contract for a raw counts file that exposes its filename info and its size.
 */
package solvedex.domod;

import solvedex.traffic.formats.RawTrafficDataFilename;

public interface RawCountsFile {
	/**
	 * Get the filename info.
	 */
	public RawTrafficDataFilename getFilename();

	public long getSize();



}
