/*
 * Operand that passes files whose header tally field list contains every configured tally field.
 * Values come from one name or a List of names. Names that do not match are dropped without error,
 * so a value with no valid names leaves the operand unset and matching everything.
 */
package solvedex.gcfselectors;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;

import java.util.ArrayList;
import java.util.List;

public class TFOperand extends SelectorOperand {

    /**
     * Public and mutable, so callers can add fields directly. Once non-empty, the operand counts
     * as set.
     */
    public final List<TrafficMonitoringTallyFieldNamespace> values = new ArrayList<>();

    @Override
    public OperandTypeID getTypeID() {
        return OperandTypeID.TF;
    }

    protected void copyFrom(TFOperand other) {
        values.clear();
        values.addAll(other.values);
    }

    @Override
    public String getValueAsString() {
        // Only the first field's id is reported, even when several are configured.
        return values.size() > 0 ? values.get(0).getId() : null;
    }

    @Override
    public void reset() {
        values.clear();
    }

    @Override
    public boolean isSet() {
        return values.size() > 0;
    }

    /**
     * A List adds each element's text. Any other object adds its own toString. set resets first,
     * so the new fields replace the old ones.
     */
    @Override
    protected void doSet(Object newValue) throws Exception {
        if (newValue instanceof List) {
            List l = (List) newValue;
            for (Object element : l) {
                add(element.toString());
            }
        } else {
            add(newValue.toString());
        }

    }

    @Override
    protected boolean doMatches(RawTrafficDataPlusFilenameAndTags file) {
        // All configured fields must be present. A missing one fails the file at once.
        for (TrafficMonitoringTallyFieldNamespace tf : values) {
            if (!file.header().T.TF.contains(tf))
                return false;
        }
        return true;
    }

    private void add(String newValue) {
        try {
            // valueOf needs the exact constant name. Invalid names are discarded here instead of
            // failing set.
            values.add(TrafficMonitoringTallyFieldNamespace.valueOf(newValue.toString()));
        } catch (Exception e) {
        }
    }

}
