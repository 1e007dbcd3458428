/*
 * Base for value-free operands that keep only the hasOrNot flag given at construction;
 * getValueAsString yields null and doSet discards whatever it is given.
 */
package solvedex.gcfselectors;

public abstract class AbstractHasOperand extends SelectorOperand {
	protected final boolean hasOrNot;
	public AbstractHasOperand(final boolean hasOrNot) {
		this.hasOrNot = hasOrNot;
	}
	
	/** Non-parametric, so nothing to reset and always set */
	public void reset() {}
	public boolean isSet() { return true; }
	public String getValueAsString() { return null; }
	protected void doSet(Object newValue) throws Exception {}
}
