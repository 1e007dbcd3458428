/*
 * Selects files whose filename year equals a four-character year held as an int, with -1 meaning
 * unset.
 */
package solvedex.gcfselectors;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;

public class FileYearOperand extends SelectorOperand {
	@Override
	public OperandTypeID getTypeID() {
		return OperandTypeID.fileyear;
	}
	
	public int value = -1;
	
	protected void copyFrom(final FileYearOperand other) {
		this.value = other.value;
	}
	
	public String getValueAsString() {		
		// When unset this returns the string -1, not null.
		return Integer.toString(value);
	}
	
	
	public void reset() {
		value = -1;
	}
	
	public boolean isSet() { return value != -1; }
	
	protected void doSet(final Object newValue) {
		// Only the length is checked; four non-digit characters still fail in parseInt.
		if(newValue.toString().length() != 4) {
			throw new RuntimeException("Invalid year "+newValue);
		}		
		value = Integer.parseInt(newValue.toString());
	}
	
	@Override
	protected boolean doMatches(final RawTrafficDataPlusFilenameAndTags file) {
		return file.fileName.getYear() == value;
	}
	
}
