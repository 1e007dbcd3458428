/*
 * Selects files whose filename ID equals a long value, with -1 meaning unset; FileIDAtLeastOperand
 * reuses this state and swaps the equality for a lower bound.
 */
package solvedex.gcfselectors;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;

public class FileIDOperand extends SelectorOperand {
	@Override
	public OperandTypeID getTypeID() {
		return OperandTypeID.fileid;
	}
	
	public long value = -1;
	
	protected void copyFrom(final FileIDOperand other) {
		this.value = other.value;
	}
	
	public String getValueAsString() {		
		// Unlike the date and year operands, this returns null when the value is unset or
		// negative.
		return value > -1 ? Long.toString(value) : null;
	}
	
	
	public void reset() {
		value = -1;
	}
	
	public boolean isSet() { return value != -1; }
	
	protected void doSet(final Object newValue) throws Exception {
		value = Long.parseLong(newValue.toString());
	}
	
	@Override
	protected boolean doMatches(final RawTrafficDataPlusFilenameAndTags file) {
		return file.fileName.fileID == this.value;
	}
	
}
