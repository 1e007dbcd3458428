/*
 * Matches a traffic file when the string that the subclass's getValue takes from it equals the
 * stored value, ignoring case. An unset value matches only files for which getValue yields null.
 */
package solvedex.gcfselectors;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.gcfreader.Nullifier;

public abstract class _StringEqualsOperand
	extends SelectorOperand
{
	private String value;

	protected void copyFrom(_StringEqualsOperand other) {
		this.value = other.value;
	}
	@Override
	public void reset() {
		this.value = null;
	}
	@Override
	public boolean isSet() {
		return value != null;
	}

	@Override
	public String getValueAsString() {
		return value;
	}
	
	@Override
	protected void doSet(Object newValue) {
		if (null == newValue)
			this.value = null;
		else
			this.value = Nullifier.nullify(newValue);
	}
	@Override
	protected boolean doMatches(RawTrafficDataPlusFilenameAndTags file) {
		String fileValue = getValue(file);
		if (null == value)
			if (null == fileValue)
				return true; // both are null
			else
				return false; // value is null (not matching), fileValue is not
		// equalsIgnoreCase returns false for a null fileValue, so a set value never matches a
		// missing one.
		return value.equalsIgnoreCase(fileValue);
	}
	/**
	 * Subclasses choose which part of the file is compared, and may return null.
	 */
	protected abstract String getValue(RawTrafficDataPlusFilenameAndTags file);
}
