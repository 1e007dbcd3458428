/*
 * Rule holding one of four states, each a predicate on a file: ignored accepts all, timeless and
 * nottimeless test the file name, and hascounts needs a start time in the SR section.
 */
package solvedex.gcfselectors;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;

import java.util.function.Predicate;

public class HasCountsOperand extends SelectorOperand {

	@Override
	public OperandTypeID getTypeID() {
		return OperandTypeID.has_counts;
	}

	public enum HasCountsOperandState implements Predicate<RawTrafficDataPlusFilenameAndTags> {
		ignored {
			@Override
			public boolean test(RawTrafficDataPlusFilenameAndTags file) {
					return true;
				}
		},
		timeless {
			@Override
			public boolean test(RawTrafficDataPlusFilenameAndTags file) {
					return file.fileName.isTimeless();
				}
		},
		nottimeless {
			@Override
			public boolean test(RawTrafficDataPlusFilenameAndTags file) {
				return !timeless.test(file);
			}
		},
		hascounts {
			@Override
			public boolean test(RawTrafficDataPlusFilenameAndTags file) {
				return file.data.header.S.SR.hasStartTime();
			}
		};
	};

	private HasCountsOperandState value = null;

	protected void copyFrom(HasCountsOperand other) {
		value = other.value;
	}

	/**
	 * Stored as the ordinal, which doSet reads back. Reordering the constants would change what
	 * saved numbers mean; for example "1" is timeless only while timeless is the second constant.
	 */
	@Override
	public String getValueAsString() {
		return isSet() ? Integer.toString(value.ordinal()) : null;

	}

	@Override
	public void reset() {
		value = null;
	}

	@Override
	public boolean isSet() {
		return value!=null;
	}

	public void setState(HasCountsOperandState aState) {
		reset();
		doSet(aState);
	}

	public void setIsTimeless(boolean aValue) {
		setState(aValue? HasCountsOperandState.timeless: HasCountsOperandState.nottimeless );
	}

	/**
	 * A null value, or a value of any other type, leaves the state as it was.
	 */
	@Override
	protected void doSet(Object newValue) {
		if (newValue instanceof HasCountsOperandState)
			value = (HasCountsOperandState)newValue;
		else
			if (newValue instanceof Integer)
				value = HasCountsOperandState.values()[(Integer) newValue];
			else
				if (newValue instanceof String) {
					// accepts either an ordinal or a constant name
					try {
						int valueIndex = Integer.parseInt(newValue.toString());
						value = HasCountsOperandState.values()[valueIndex];
						return;
					} catch (Exception e) {}
					// A number that parses but is out of range, such as "7", throws inside the
					// try, is caught, and then fails here in valueOf with
					// IllegalArgumentException; a name such as "hascounts" fails parseInt and
					// lands here directly.
					value = HasCountsOperandState.valueOf(newValue.toString());
				}
	}

	@Override
	protected boolean doMatches(RawTrafficDataPlusFilenameAndTags file) {
		if (value != null)
			return value.test(file);
		return true;
	}

}
