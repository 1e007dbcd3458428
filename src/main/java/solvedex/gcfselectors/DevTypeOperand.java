/*
 * Selects files by device type. Text values are lowercased and trimmed, then resolved by constant
 * name; a file matches when the type DevType derives from the file's header equals the held value.
 */
package solvedex.gcfselectors;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.traffic.formats.operators.GeoObjectNarrative.DevType;

public class DevTypeOperand extends SelectorOperand {
	@Override
	public OperandTypeID getTypeID() {
		return OperandTypeID.tsdevtype;
	}
	
	/** undefined marks the operand as unset */
	public DevType value = DevType.undefined;
	
	protected void copyFrom(final DevTypeOperand other) {
		this.value = other.value;
	}
	
	public String getValueAsString() {
		return (value == DevType.undefined ? null : value.name());
	}
	
	
	public void reset() {
		value = DevType.undefined;
	}
	
	public boolean isSet() { return value != DevType.undefined; }
	
	protected void doSet(final Object newValue) throws Exception {
		// A null input throws from toString; an unknown name throws from valueOf.
		value = DevType.valueOf(newValue.toString().toLowerCase().trim());
	}
	
	@Override
	protected boolean doMatches(final RawTrafficDataPlusFilenameAndTags file) {
		return value == DevType.getFromTSStationLabel(file.header());
	}
	
	public void setToContinuous() { value = DevType.continuous; }
}
