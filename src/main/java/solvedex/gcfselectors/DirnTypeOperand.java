package solvedex.gcfselectors;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.traffic.formats.operators.GeoObjectNarrative.DirnType;

/** Matches a traffic data file by its direction type.  The value can be set
 * either by the index of a DirnType or by its name.
 */

public class DirnTypeOperand extends SelectorOperand {
	@Override
	public OperandTypeID getTypeID() {
		return OperandTypeID.tsdirntype;
	}
	
	/* undefined marks the operand as unset */
	public DirnType value = DirnType.undefined;
	
	protected void copyFrom(final DirnTypeOperand other) {
		this.value = other.value;
	}
	
	public String getValueAsString() {
		return (value == DirnType.undefined ? null : value.name());
	}
	
	@Override
	public void reset() {
		value = DirnType.undefined;
	}
	
	@Override
	public boolean isSet() { return value != DirnType.undefined; }
	
	protected void doSet(final Object newValue) throws Exception {
		// A number is taken as an index into DirnType.values(); anything else, including an
		// out-of-range index, falls back to lookup by name.
		final String nV = newValue.toString().toLowerCase().trim();
		try {
			value = DirnType.values()[Integer.parseInt(nV)];
		}
		catch(Exception e) {
			value = DirnType.valueOf(nV);
		}
	}
	
	@Override
	protected boolean doMatches(final RawTrafficDataPlusFilenameAndTags file) {
		// Compares with the direction type derived from the station record S.
		final DirnType compare = DirnType.get(file.header().S);
		return compare == value;
	}
}
