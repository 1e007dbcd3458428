/*
 * Selects files whose filename date part equals an eight-character date held as an int, with -1
 * meaning unset.
 */
package solvedex.gcfselectors;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;

public class FileDateOperand extends SelectorOperand {
	@Override
	public OperandTypeID getTypeID() {
		return OperandTypeID.filedate;
	}
	
	public int value = -1;
	
	protected void copyFrom(final FileDateOperand other) {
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
		// Only the length is checked here; eight non-digit characters still fail later, in
		// parseInt.
		if(newValue.toString().length() != 8) {
			throw new RuntimeException("Invalid date "+newValue);
		}		
		value = Integer.parseInt(newValue.toString());
	}
	
	@Override
	protected boolean doMatches(final RawTrafficDataPlusFilenameAndTags file) {
		return Integer.parseInt(file.fileName.getDatePart()) == value;
	}
	
}
