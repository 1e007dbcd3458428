/*
 * Variant of the starts-with operand whose comparison finds the configured value anywhere in the
 * text passed to doCompare. Only the configured value is lower-cased here.
 */
package solvedex.gcfselectors;

import solvedex.traffic.formats.StationLabelElementField;

public abstract class _ContainsOperand extends _StartsWithOperand {

    protected _ContainsOperand(StationLabelElementField f) {
        super(f);
    }

    @Override
    protected boolean doCompare(String compareLowerCase) {
        // For example, a value of "Main" becomes "main" and matches "old main road". That text is
        // used as given, so upper-case letters in it do not match.
        return compareLowerCase.contains(this.value.toLowerCase());
    }

}
