/*
 * Compares the first source filename listed in the header's FV part, using inherited string
 * equality; with no source filenames the compared value is null.
 */
package solvedex.gcfselectors;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;

public class FileSrcOperand extends _StringEqualsOperand {
	@Override
	public OperandTypeID getTypeID() {
		return OperandTypeID.filesrc;
	}
	@Override
	protected String getValue(RawTrafficDataPlusFilenameAndTags file) {
		if(file.header().F.FV.sourceFilenames.size() > 0) 
			return file.header().F.FV.sourceFilenames.get(0);
		return null;
	}
}
