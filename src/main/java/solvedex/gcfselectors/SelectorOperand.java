/*
 * Base of the file predicates. Callers fill an operand with set and then test files with matches
 * or test. An operand that is not set lets every file through. Subclasses provide parsing (doSet),
 * the unset state (reset and isSet) and the real comparison (doMatches), which only runs once
 * isSet is true.
 */
package solvedex.gcfselectors;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;

import java.util.function.Predicate;

public abstract class SelectorOperand implements Predicate<RawTrafficDataPlusFilenameAndTags> {

    /**
     * Only used here in toString, between the type and the value text.
     */
    public String ID;
    
    public abstract OperandTypeID getTypeID();
    public abstract void reset();
    public abstract boolean isSet();
    public abstract String getValueAsString();

    @Override
    public String toString() {
        return getTypeID() +" "+ ID +" "+ getValueAsString();
    }

    protected abstract void doSet(Object newValue) throws Exception;

    /**
     * Always clears the previous value first, so each set replaces rather than adds. A null value
     * leaves the operand reset and therefore unset.
     */
    public final void set(Object newValue) throws Exception {
        this.reset();
        if (newValue != null)
            this.doSet(newValue);
    }

    protected abstract boolean doMatches(RawTrafficDataPlusFilenameAndTags file);

    @Override
    public final boolean test(RawTrafficDataPlusFilenameAndTags file) {
        return matches(file);
    }

    /**
     * An operand that is not set never rejects a file, so subclasses' doMatches can assume a value
     * is present.
     */
    public final boolean matches(RawTrafficDataPlusFilenameAndTags file) {
        if (!this.isSet())
            return true;
        return this.doMatches(file);
    }

}
