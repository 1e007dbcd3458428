/*
 * Operand that passes files whose header tally duration is one specific TallyDurationEnum
 * constant, with null as the unset state.
 */
package solvedex.gcfselectors;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.traffic.formats.TallyDurationEnum;

public class TDOperand extends SelectorOperand {

    public TallyDurationEnum value;

    @Override
    public OperandTypeID getTypeID() {
        return OperandTypeID.TD;
    }

    protected void copyFrom(TDOperand other) {
        value = other.value;
    }

    @Override
    public String getValueAsString() {
        return value != null ? value.getId() : null;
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
    protected void doSet(Object newValue) throws Exception {
        try {
            value = TallyDurationEnum.valueOf(newValue.toString());
        } catch (Exception ex) {
            value = TallyDurationEnum.fromMinutes(Integer.parseInt(newValue.toString()));
        }
    }

    @Override
    protected boolean doMatches(RawTrafficDataPlusFilenameAndTags file) {
        // Identity comparison is enough because enum constants are singletons.
        return (file.header().T.TD == value);
    }
}
