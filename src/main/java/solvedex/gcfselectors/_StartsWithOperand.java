/*
 * Matches a traffic file when the station-label entry for the field given at construction begins
 * with the stored text, ignoring case. The value is set through doSet, cleared by reset and
 * reported by isSet. A file with no label for the field never matches.
 */
package solvedex.gcfselectors;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.gcfreader.Nullifier;
import solvedex.traffic.formats.StationLabelElementField;

public abstract class _StartsWithOperand extends SelectorOperand {
	private StationLabelElementField field;
	public String value;

	protected _StartsWithOperand(StationLabelElementField labelField) {
		this.field = labelField;
	}
	protected void copyFrom(_StartsWithOperand other) {
		this.field = other.field;
		this.value = other.value;
	}
	@Override
	public String getValueAsString() {
		return value;
	}
	
	@Override
	public void reset() {
		value = null;
	}
	@Override
	public boolean isSet() {
		return value != null;
	}
	@Override
	protected void doSet(Object newValue)
			throws Exception
	{
		value = Nullifier.nullify(newValue);
	}
	@Override
	protected boolean doMatches(RawTrafficDataPlusFilenameAndTags file) {
		String compare = file.header().S.SL.getStationLabel(field);
		if (null == compare)
			return false;
		// Both sides are lowercased, so a label "Main St" matches a stored "MAIN".
		return doCompare(compare.toLowerCase());
	}
	/**
	 * Subclasses may override this; it receives the label already lowercased.
	 */
	protected boolean doCompare(String compareLowerCase) {
		return compareLowerCase.startsWith(value.toLowerCase());
	}
}
