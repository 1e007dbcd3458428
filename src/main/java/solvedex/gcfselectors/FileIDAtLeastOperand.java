package solvedex.gcfselectors;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;

/** Matches files whose file ID is at least the operand's value.
 */

public class FileIDAtLeastOperand extends FileIDOperand {
	/**
	 * Inclusive bound: a file ID equal to the value matches.
	 */
	@Override
	protected boolean doMatches(RawTrafficDataPlusFilenameAndTags file) {
		return file.fileName.fileID >= this.value;
	}
}
