/*
 * Compares the FE string from the header's F part, using the inherited string-equality test.
 */
package solvedex.gcfselectors;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;

public class FEOperand extends _StringEqualsOperand {
	@Override
	protected String getValue(RawTrafficDataPlusFilenameAndTags file) {
		return file.header().F.FE;
	}

	@Override
	public OperandTypeID getTypeID() {
		return OperandTypeID.FE;
	}
}
