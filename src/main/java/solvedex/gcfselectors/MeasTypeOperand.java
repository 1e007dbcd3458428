/*
 * Rule comparing the measurement type derived from a file's header with a stored MeasType, using
 * undefined as the unset marker.
 */
package solvedex.gcfselectors;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.traffic.formats.operators.GeoObjectNarrative;

public class MeasTypeOperand extends SelectorOperand {

	@Override
	public OperandTypeID getTypeID() {
		return OperandTypeID.tsmeastype;
	}

	public GeoObjectNarrative.MeasType value = GeoObjectNarrative.MeasType.undefined;

	protected void copyFrom(MeasTypeOperand other) {
		value = other.value;
	}

	@Override
	public String getValueAsString() {
		return value == GeoObjectNarrative.MeasType.undefined ? null : value.name();
	}

	@Override
	public void reset() {
		value = GeoObjectNarrative.MeasType.undefined;
	}

	@Override
	public boolean isSet() {
		return value != GeoObjectNarrative.MeasType.undefined;
	}

	/**
	 * Lower-cases and trims the text before lookup, so it only matches constants with lower-case
	 * names. Setting "undefined" leaves the operand unset, and an unknown name throws
	 * IllegalArgumentException.
	 */
	@Override
	protected void doSet(Object newValue) throws Exception {
		value = GeoObjectNarrative.MeasType.valueOf(newValue.toString().toLowerCase().trim());
	}

	@Override
	protected boolean doMatches(RawTrafficDataPlusFilenameAndTags file) {
		return value == GeoObjectNarrative.MeasType.get(file.header());
	}

}
