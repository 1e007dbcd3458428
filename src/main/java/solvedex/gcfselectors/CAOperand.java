/*
 * A null value means unset; text is resolved by enum constant name, and a file matches when the
 * aggregation computed from its header's S part equals the value.
 */
package solvedex.gcfselectors;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.traffic.formats.ChannelAggregationEnum;

/** Matches a traffic data file by its channel aggregation type.  
*/

public class CAOperand extends SelectorOperand {
	public ChannelAggregationEnum value;
	
	@Override
	public OperandTypeID getTypeID() {
		return OperandTypeID.CA;
	}
	
	protected void copyFrom(final CAOperand other) {
		this.value = other.value;
	}
	
	public String getValueAsString() {
		return (value != null ? value.getId() : null);
	}
	
	
	public void reset() {
		value = null;
	}
	
	public boolean isSet() { return value != null; }
	
	protected void doSet(final Object newValue) throws Exception {
		// A null input leaves the current value unchanged rather than clearing it; an unknown name
		// throws from valueOf.
		if(newValue != null) 
			value = ChannelAggregationEnum.valueOf(newValue.toString());
	}
	
	@Override
	protected boolean doMatches(final RawTrafficDataPlusFilenameAndTags file) {
		return ChannelAggregationEnum.compute(file.header().S) == value;
	}
}
