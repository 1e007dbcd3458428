/*
 * Rule that accepts a file when the geo type in its SI header section is exactly the stored
 * GeoType, with null meaning unset.
 */
package solvedex.gcfselectors;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.traffic.formats.GeoType;

public class GeoTypeOperand extends SelectorOperand {

	@Override
	public OperandTypeID getTypeID() {
		return OperandTypeID.geotype;
	}

	public GeoType geoType;

	public GeoType getValue() {
		return geoType;
	}

	@Override
	public void reset() {
		geoType = null;
	}

	@Override
	public boolean isSet() {
		return geoType != null;
	}

	@Override
	public String getValueAsString() {
		return geoType != null ? geoType.name() : null;
	}

	/**
	 * Takes the enum constant whose name equals the value's text; an unknown name throws
	 * IllegalArgumentException and a null value throws NullPointerException.
	 */
	@Override
	protected void doSet(Object newValue) throws Exception {
		geoType = GeoType.valueOf(newValue.toString());
	}

	@Override
	protected boolean doMatches(RawTrafficDataPlusFilenameAndTags file) {
		return file.header().S.SI.geoType == geoType;
	}

	public void copyFrom(GeoTypeOperand other) {
		geoType = other.geoType;
	}

}
