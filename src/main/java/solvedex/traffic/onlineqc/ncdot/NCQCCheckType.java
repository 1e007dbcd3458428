package solvedex.traffic.onlineqc.ncdot;

/**
 * NC QC Check / Report types
 *
 */
public enum NCQCCheckType {
    No_Data,
    High_Errors,
    Unusual_Pattern,
    Extreme_Class,
    /**
     * Listed in the same order as the other NC QC check types; reordering changes their ordinal
     * values.
     */
    Imbalanced_Flow,
    Inconsistent_Pattern;
}
